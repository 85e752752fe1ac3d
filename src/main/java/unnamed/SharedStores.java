/*
 * Creates one AlertPanel and one TextScroller on first use and hands the same instances to every
 * caller. getTextScroller also blanks the scroller's title and text on each call; getAlertPanel
 * does not reset the panel.
 */
package unnamed;

public final class SharedStores
{
    private static AlertPanel store;
    private static TextScroller settings;

    public static AlertPanel getAlertPanel()
    {
        if(store == null)
        {
            store = new AlertPanel("");
        }

        return store;
    }

    public static TextScroller getTextScroller()
    {
        if(settings == null)
        {
            settings = new TextScroller("", "");
        }

        settings.setTitle("");
        settings.setText("");
        return settings;
    }
}
