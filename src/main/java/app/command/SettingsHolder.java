/*
 * The instance is built during class initialization, so the first use of this class creates it.
 */
package app.command;

/**
 * Holds a single shared CommandHandler, created when the class loads.
 */
public abstract class SettingsHolder {

    public static final CommandHandler defaultInstance = new CommandHandler();

}
