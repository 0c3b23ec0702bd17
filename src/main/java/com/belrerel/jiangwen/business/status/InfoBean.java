/*
 * Plain holder for one item with a title, content, a link and a timestamp. The fields are public
 * and are also reachable through getters and setters that only read or write them.
 */
package com.belrerel.jiangwen.business.status;

public class InfoBean {

    public String title;
    public String content;
    public String link;
    /**
     * Defaults to 0 until set; its unit is not fixed by this class.
     */
    public long timestamp;

    public InfoBean()
    {
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

}
