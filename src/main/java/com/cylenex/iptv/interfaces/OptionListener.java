/*
 * Events carry a one-character code and a value, and toggles a name and flag.
 */
package com.cylenex.iptv.interfaces;

public interface OptionListener<T> {

    void onEvent(char event, String value);

    void onToggle(String name, boolean value);

}
