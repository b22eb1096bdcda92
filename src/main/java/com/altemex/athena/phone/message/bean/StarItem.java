package com.altemex.athena.phone.message.bean;

/**
 * A choice of a pick list (e.g. a constellation) and whether it is picked.
 */
public class StarItem {
    private String name;
    private boolean checked;

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The name is fixed at construction. Only checked changes, so a list can flip its picks in
     * place.
     */
    public StarItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
}
