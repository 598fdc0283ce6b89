// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.shopkeeper.Shopkeeper), written from this project's callers.
package com.nisovin.shopkeepers.api.shopkeeper;

public interface Shopkeeper {
}
