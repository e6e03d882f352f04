/* Stand-in for Bukkit: book meta. */
package org.bukkit.inventory.meta;

import java.util.*;
import net.md_5.bungee.api.chat.BaseComponent;

public interface BookMeta extends ItemMeta {
    String getTitle();
    boolean setTitle(String title);
    String getAuthor();
    void setAuthor(String author);
    List<String> getPages();
    int getPageCount();
    Spigot spigot();
    /**
     * Abstract here, while Bukkit's Spigot methods throw UnsupportedOperationException unless
     * overridden.
     */
    abstract class Spigot {
        public abstract List<BaseComponent[]> getPages();
        public abstract void addPage(BaseComponent[]... pages);
    }
}
