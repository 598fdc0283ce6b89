// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.event.QSCancellable), written from this project's callers.
package com.ghostchu.quickshop.api.event;

import org.bukkit.event.Cancellable;

public interface QSCancellable extends Cancellable {
}
