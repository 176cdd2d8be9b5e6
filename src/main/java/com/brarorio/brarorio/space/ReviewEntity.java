/*
 * Plain mutable holder for a nick name, an avatar string, a publish time as a boxed Long and
 * content text, with one getter and setter per field and no checks; any field may be null.
 */
package com.brarorio.brarorio.space;

public class ReviewEntity {

    private String nickName;

    private String avartar;

    private Long publishDate;

    private String content;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvartar() {
        return avartar;
    }

    public void setAvartar(String avartar) {
        this.avartar = avartar;
    }

    public Long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Long publishDate) {
        this.publishDate = publishDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
