package com.welvelia.ons.util.tutorial;

/**
 * One page of a tutorial: a title, a description and either a picture or a page type (what the
 * page shows: 0 home gesture, 1 Wi-Fi name, 3 Chrome tabs, 4 special tiles, 5 memory cleaning).
 */
public class TutorialPage {
    public static final int TYPE_PICTURE = -1;
    public final int type;
    public final String title;
    public final String description;
    public final int drawableRes;

    public TutorialPage(String title, String description, int drawableRes) {
        this.type = TYPE_PICTURE;
        this.title = title;
        this.description = description;
        this.drawableRes = drawableRes;
    }

    public TutorialPage(int type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.drawableRes = 0;
    }
}
