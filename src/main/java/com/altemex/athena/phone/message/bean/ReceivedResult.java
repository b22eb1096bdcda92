package com.altemex.athena.phone.message.bean;

import com.altemex.athena.phone.push.bean.CookBook;
import java.util.List;

/**
 * The recipe list the robot pushes with cookBookDisplay.
 */
public class ReceivedResult {
    /**
     * Stays null when the push has no cookBooks key.
     */
    private List<CookBook> cookBooks;

    public List<CookBook> getCookBooks() {
        return cookBooks;
    }
}
