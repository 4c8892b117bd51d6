/*
 * An empty interface, used only as a type to tag a class.
 */
package com.cylenex.iptv.interfaces;

public interface Marker2 {
}
