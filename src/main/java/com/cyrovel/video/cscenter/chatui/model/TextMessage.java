/*
 * Subclass of IMessage that adds no fields or methods.
 */
package com.cyrovel.video.cscenter.chatui.model;

public class TextMessage extends IMessage {
}
