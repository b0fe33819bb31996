/*
 * Language entry with an id and title; checked records selection and starts false.
 */
package app.model;

public class LanguageItem {
    public boolean checked = false;

    public int id;

    public String title;
}
