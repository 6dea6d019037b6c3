package com.customer.feedback.sdk.model;

/**
 * The new-reply answer: the count as text and the link of the first reply.
 */
public class ReplyModel {
    public String reply_num;
    public String url;
}
