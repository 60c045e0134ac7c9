package com.hp.sdn.app.sentinel.msg;

/**
 * Receives the messages of one type.
 *
 * @param <M> the type of message handled
 */
public interface MessageHandler<M> {

    void handle(M msg);
}
