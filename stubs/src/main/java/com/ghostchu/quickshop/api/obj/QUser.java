// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.obj.QUser), written from this project's callers.
package com.ghostchu.quickshop.api.obj;

import java.util.UUID;

public interface QUser {
    UUID getUniqueId();
}
