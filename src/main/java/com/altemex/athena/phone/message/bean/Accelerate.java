package com.altemex.athena.phone.message.bean;

/**
 * The command a cloud session message carries (JSON key valuse).
 */
public class Accelerate {
    /**
     * The field name is the JSON key, so renaming it breaks parsing.
     */
    private String valuse;

    public String getValuse() {
        return valuse;
    }

    public void setValuse(String valuse) {
        this.valuse = valuse;
    }
}
