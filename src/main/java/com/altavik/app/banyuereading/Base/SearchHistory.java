/*
 * Holds the text of one search entry, which callers can reach through the public field or through
 * the getter and setter.
 */
package com.altavik.app.banyuereading.Base;

/**
 * 一条搜索历史（utils.LocalDataHelper 存在本机）
 */
public class SearchHistory {

    public String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
