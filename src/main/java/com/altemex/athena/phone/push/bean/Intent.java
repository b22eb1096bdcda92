/*
 * Serializable marker interface for push intents, with an empty NullIntent.
 */
package com.altemex.athena.phone.push.bean;

import java.io.Serializable;

public interface Intent extends Serializable {

    class NullIntent implements Intent {
    }
}
