/*
 * Stand-in for AndroidAutoSize's AutoSizeConfig, which no public registry serves at a version that
 * runs here: it keeps the one setting the app gives and adapts no screen sizes.
 */
package me.jessyan.autosize;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean customFragment;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }
}
