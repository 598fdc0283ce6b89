// Stand-in server: a horse, with its coat.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Horse;
import org.bukkit.inventory.HorseInventory;

public class StandInHorse extends StandInAbstractHorse implements Horse {
    private Color color = Color.BROWN;
    private Style style = Style.NONE;

    StandInHorse(Location location) {
        // Health, speed and jump are the same for every horse here, while the game rolls them at
        // random for each new horse.
        super(location, 22, 0.225, 0.7, 0);
    }

    @Override
    public HorseInventory getInventory() {
        return (HorseInventory) super.getInventory();
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public String describe() {
        return super.describe() + " coat=" + color + "/" + style;
    }
}
