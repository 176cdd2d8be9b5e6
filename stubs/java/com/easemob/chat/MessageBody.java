// Stand-in for Easemob's IM SDK MessageBody: the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
