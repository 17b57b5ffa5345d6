/*
 * Describes a plugin whose title and subtitle are its fixed name and version string. When
 * setCallback receives an App, the plugin registers its two command handlers with it.
 */
package app.plugin;

import app.deeplink.DeepLinkHandler;
import app.deeplink.Item;
import app.res.App;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CoreCommandsPlugin implements Item {

    private final String name = "CoreCommands";
    private final String version = "2.25.1";
    /**
     * The handler instances are created once per plugin, so repeated setCallback calls register
     * the same objects again.
     */
    private final List commands = CollectionsKt.listOf(new DeepLinkHandler[]{new PrimaryCommandHandler(), new SecondaryCommandHandler()});
    private boolean enabled = false;

    @Override
    public boolean isSelected() {
        return enabled;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubtitle() {
        return version;
    }

    @Override
    public void setCallback(App app) {
        for (Object cmd : commands) {
            app.registerHandler((DeepLinkHandler) cmd);
        }
    }
}
