/*
 * Holds the status, message and port returned after sending a message.
 */
package com.dorbedor.pancypsy.amesserage.view;

public class SendMSGBackView {
    public int status;
    public String message;      //消息描述
    public String port;
}
