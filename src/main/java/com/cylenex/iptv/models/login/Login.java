/*
 * Maps the account details of a login response to and from JSON with Jackson. Each documented key
 * has a private field plus a getter and setter annotated with the same name, so the JSON key comes
 * from the annotation and not the Java member name. Keys not listed go through the any-setter into
 * a map and are written back out through the any-getter. Most values are kept as raw strings; only
 * multi and popcorn are ints, read through boolean accessors.
 */
package com.cylenex.iptv.models.login;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL leaves null-valued properties out of the output, and the order list fixes where the
 * listed keys appear when this object is written.
 */
@SuppressWarnings("unused")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "userCode",
        "userId",
        "months",
        "startDate",
        "expireDate",
        "package",
        "adult",
        "status",
        "name",
        "phone",
        "site",
        "sms",
        "channel",
        "series",
        "movies",
        "multi",
        "popcorn",
        "tigup",
})
public class Login
{
    String linkLogin = "http://host";

    @JsonProperty("userCode")
    private String userCode;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("months")
    private String months;
    @JsonProperty("startDate")
    private String startDate;
    @JsonProperty("expireDate")
    private String expireDate;
    // The JSON key is "package", a reserved word in Java that cannot name a field, so the value is
    // held in packageName and the annotation restores the key.
    @JsonProperty("package")
    private String packageName;
    @JsonProperty("adult")
    private String adult;
    @JsonProperty("status")
    private String status;
    @JsonProperty("name")
    private String name;
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("site")
    private String site;
    // The channel, series and movie counts are held as strings, so any numeric use needs parsing
    // by the caller.
    @JsonProperty("channel")
    private String channelsCount;
    @JsonProperty("series")
    private String seriesCount;
    @JsonProperty("movies")
    private String moviesCount;
    // multi and popcorn are integer flags; the boolean accessors below treat only the value 1 as
    // on.
    @JsonProperty("multi")
    private int multi;
    @JsonProperty("popcorn")
    private int popcorn;
    @JsonProperty("tigup")
    private String tigup;
    @JsonProperty("sms")
    private String sms;
    // Collects JSON keys that match no declared property; @JsonIgnore keeps the map itself from
    // being written as a key named additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("userCode")
    public String getUserCode() {
        return userCode;
    }

    @JsonProperty("userCode")
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return userId;
    }

    @JsonProperty("userId")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("months")
    public String getMonths() {
        return months;
    }

    @JsonProperty("months")
    public void setMonths(String months) {
        this.months = months;
    }

    @JsonProperty("startDate")
    public String getStartDate() {
        return startDate;
    }

    @JsonProperty("startDate")
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @JsonProperty("expireDate")
    public String getExpireDate() {
        return expireDate;
    }

    @JsonProperty("expireDate")
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    @JsonProperty("package")
    public String getPackage() {
        return packageName;
    }

    @JsonProperty("package")
    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    @JsonProperty("adult")
    public String getAdult() {
        return adult;
    }

    @JsonProperty("adult")
    public void setAdult(String adult) {
        this.adult = adult;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String Name) {
        this.name = Name;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone")
    public void setPhone(String Phone) {
        this.phone = Phone;
    }

    @JsonProperty("site")
    public String getSite() {
        return site;
    }

    @JsonProperty("site")
    public void setSite(String Site) {
        this.site = Site;
    }

    @JsonProperty("channel")
    public String getChannelsCount() {
        return channelsCount;
    }

    @JsonProperty("channel")
    public void setChannelsCount(String channelsCount) {
        this.channelsCount = channelsCount;
    }

    @JsonProperty("series")
    public String getSeriesCount() {
        return seriesCount;
    }

    @JsonProperty("series")
    public void setSeriesCount(String seriesCount) {
        this.seriesCount = seriesCount;
    }

    @JsonProperty("movies")
    public String getMoviesCount() {
        return moviesCount;
    }

    @JsonProperty("movies")
    public void setMoviesCount(String moviesCount) {
        this.moviesCount = moviesCount;
    }

    // This getter carries the "multi" name, so writing this object emits multi as true or false
    // rather than the stored int, while reading goes through setMulti, which takes an int.
    // Example: 1 gives true; 0 or 2 give false.
    @JsonProperty("multi")
    public boolean isMultiEnabled() {
        return multi == 1;
    }

    @JsonProperty("multi")
    public void setMulti(int multi) {
        this.multi = multi;
    }

    // Returns true only for a stored value of exactly 1, so the default 0 and any other number
    // read as false.
    public boolean isPopcornAllow() {
        return popcorn == 1;
    }

    @JsonProperty("popcorn")
    public void setPopcorn(int popcorn) {
        this.popcorn = popcorn;
    }

    @JsonProperty("tigup")
    public String getTigup() {
        return tigup;
    }

    @JsonProperty("tigup")
    public void setTigup(String tigup) {
        this.tigup = tigup;
    }

    @JsonProperty("sms")
    public String getSms() {
        return sms;
    }

    @JsonProperty("sms")
    public void setSms(String sms) {
        this.sms = sms;
    }

    // Returns the live map, not a copy, so changes a caller makes show up when this object is next
    // serialised.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unrecognised key; a repeated key overwrites the earlier
    // value, so the last one wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Shows the identity, status and contact fields and the extra map, but leaves out the
        // channel, series and movie counts and both int flags.
        return "Login{" +
                "userCode='" + userCode + '\'' +
                ", userId='" + userId + '\'' +
                ", months='" + months + '\'' +
                ", startDate='" + startDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", _package='" + packageName + '\'' +
                ", adult='" + adult + '\'' +
                ", status='" + status + '\'' +
                ", Name='" + name + '\'' +
                ", Phone='" + phone + '\'' +
                ", Site='" + site + '\'' +
                ", tipup='" + tigup + '\'' +
                ", sms='" + sms + '\'' +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
