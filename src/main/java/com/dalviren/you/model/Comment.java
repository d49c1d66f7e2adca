/*
 * Holds one comment's text and author name, both with setters; ClientDetails.StoreDateEvent keeps
 * a list of these per event date.
 */
package com.dalviren.you.model;

/**
 * 评论
 */
public class Comment {

    private String commentContent;
    private String commentUserName;

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }
}
