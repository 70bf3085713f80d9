/*
 * Mutable holder for one request's settings and progress. It keeps a URL or URL arrays, timeout,
 * refresh and retry settings, a key and tag, and two counters. The counters only grow, through
 * their no-argument setters. reset moves the model onto its default URL array and doubles the
 * retry count, leaving other settings as they are.
 */
package com.cyrovel.video.model;

public class URLModel {
    private String url;
    private int timeout;
    private int refreshTime;
    private int retryCount;
    private long intervalTime;
    private int whatRequest;
    private int returnNum;
    private int currentNum;
    private boolean result;
    private String key;
    private String tagKey;
    private boolean isPublic=false;
    private String[] urlArray;
    private boolean isDefault=false;
    private String[] defaultArray;

    /**
     * The counters start at zero, result at false and key empty. url, tagKey, the arrays and the
     * numeric settings keep Java defaults (null or 0) until they are set.
     */
    public URLModel(){
        returnNum=0;
        currentNum=0;
        result=false;
        key="";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getWhatRequest() {
        return whatRequest;
    }

    public void setWhatRequest(int whatRequest) {
        this.whatRequest = whatRequest;
    }

    public int getReturnNum() {
        return returnNum;
    }

    /**
     * Takes no argument and adds one per call, so the value counts calls since construction; reset
     * does not clear it.
     */
    public void setReturnNum() {
        this.returnNum++;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    /**
     * Adds one per call; unlike returnNum, this counter is set back to zero by reset.
     */
    public void setCurrentNum() {
        this.currentNum++;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String[] getUrlArray() {
        return urlArray;
    }

    public void setUrlArray(String[] urlArray) {
        this.urlArray = urlArray;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String[] getDefaultArray() {
        return defaultArray;
    }

    public void setDefaultArray(String[] defaultArray) {
        this.defaultArray = defaultArray;
    }

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }


    /**
     * 重置已经使用过的参数
     */
    public void reset(){
        result=false;
        setDefault(true);
        // Each reset doubles the retry count again, for example 3 becomes 6 and then 12.
        setRetryCount(getRetryCount()*2);
        // Assigns the same array object, not a copy, so later changes to elements of either array
        // show in both.
        setUrlArray(getDefaultArray());
        currentNum=0;
    }
}
