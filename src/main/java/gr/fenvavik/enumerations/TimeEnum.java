/*
 * Loading-screen modes: GENERIC has a fixed look, the others are styled by UiManager.
 */
package gr.fenvavik.enumerations;

public enum TimeEnum {
    MORNING,
    MIDDAY,
    NOON,
    GENERIC,
    TEST_NOTIF;
}
