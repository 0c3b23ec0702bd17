package com.belrerel.jiangwen.business.status;

/**
 * Plain holder for a title, content, link and a timestamp, exposed both as public fields and
 * through getters and setters.
 */
public class InfoBean {

    public String title;
    public String content;
    public String link;
    public long timestamp;

    public InfoBean()
    {
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long l)
    {
        timestamp = l;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String s)
    {
        title = s;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String s)
    {
        content = s;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String s)
    {
        link = s;
    }

}
