package app.settings.backup;

/**
 * What the panel views ask of the window that holds them (implemented by PanelWindowManager).
 */
public interface PanelCallback {
    /** Grows the window to its expanded height before the panel opens. */
    void restorePanelHeight();

    /** Shrinks the window back to the status strip once the panel is collapsed. */
    void shrinkPanel();

    void expandPanel();

    void collapsePanel();

    void setKeepExpanded(boolean keepExpanded, boolean reconfigure);

    boolean isLocked();
}
