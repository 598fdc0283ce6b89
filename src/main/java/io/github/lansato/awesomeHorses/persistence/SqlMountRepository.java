/*
 * Stores and loads Mount records in the ah_mounts table through a DataSource, borrowing a fresh
 * connection for each public call and closing it with try-with-resources. Writes go through save,
 * which runs tryUpdate, falls back to insert when no row matched, and retries tryUpdate once if
 * the insert fails. Both write paths bind parameters positionally in their statement's column
 * order, and share setInjuredUntil and setReviveHealth for the two nullable columns. Every read
 * turns rows into Mount objects through mapRow, and every SQLException is wrapped in
 * DataAccessException.
 */
package io.github.lansato.awesomeHorses.persistence;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * JDBC implementation of {@link MountRepository}.
 *
 * <p>{@link #save(Mount)} is an update-then-insert: it tries to UPDATE the row
 * first, and only inserts when nothing was affected, so no dialect-specific
 * UPSERT syntax is needed.
 */
public final class SqlMountRepository implements MountRepository {

    /**
     * The insert method binds values positionally in exactly this column order, so adding or
     * moving a column means changing this list, its placeholders and insert together.
     */
    private static final String INSERT = """
            INSERT INTO ah_mounts (
              id, owner_uuid, type, display_name, rarity, level, exp, bond, blocks_walked, last_ridden,
              base_speed, base_jump, base_health, base_regen, base_acceleration,
              coat_color, coat_style, sex, age_stage,
              model_id, genetics, equipment, equipment_data, inventory_data, status_data, anchor,
              head_texture, fire_immune, template_id, injured_until, revive_health, favorite,
              icon_material, icon_model_data, created_at, updated_at
            ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
            """;
    /**
     * Every column except id and created_at is set, so a mount's created_at keeps the value
     * written by its first insert; id is the last parameter because it sits in the WHERE clause.
     */
    private static final String UPDATE = """
            UPDATE ah_mounts SET
              owner_uuid = ?, type = ?, display_name = ?, rarity = ?, level = ?, exp = ?,
              bond = ?, blocks_walked = ?, last_ridden = ?, base_speed = ?, base_jump = ?, base_health = ?, base_regen = ?,
              base_acceleration = ?, coat_color = ?, coat_style = ?, sex = ?, age_stage = ?, model_id = ?,
              genetics = ?, equipment = ?, equipment_data = ?, inventory_data = ?, status_data = ?, anchor = ?,
              head_texture = ?, fire_immune = ?, template_id = ?, injured_until = ?, revive_health = ?, favorite = ?,
              icon_material = ?, icon_model_data = ?, updated_at = ?
            WHERE id = ?
            """;
    /**
     * The id column holds the UUID's string form, matching how save binds it with toString.
     */
    private static final String SELECT_BY_ID = "SELECT * FROM ah_mounts WHERE id = ?";
    // created_at DESC puts the newest mounts first; id breaks ties between rows
    // with the same created_at so the listing order stays stable.
    private static final String SELECT_BY_OWNER =
            "SELECT * FROM ah_mounts WHERE owner_uuid = ? ORDER BY created_at DESC, id";
    /**
     * No ORDER BY, so findAll returns rows in whatever order the database yields them.
     */
    private static final String SELECT_ALL = "SELECT * FROM ah_mounts";
    private static final String COUNT_BY_OWNER =
            "SELECT COUNT(*) FROM ah_mounts WHERE owner_uuid = ?";
    /**
     * Anchor is compared as text against the enum constant's name(), which is how save writes it.
     */
    private static final String COUNT_BY_OWNER_AND_ANCHOR =
            "SELECT COUNT(*) FROM ah_mounts WHERE owner_uuid = ? AND anchor = ?";
    private static final String DELETE_BY_ID = "DELETE FROM ah_mounts WHERE id = ?";
    private static final String COUNT_ALL = "SELECT COUNT(*) FROM ah_mounts";
    /**
     * The alias n is the column name countByType reads each group's count from.
     */
    private static final String COUNT_BY_TYPE =
            "SELECT type, COUNT(*) AS n FROM ah_mounts GROUP BY type";
    /**
     * COUNT(DISTINCT ...) counts each owner once however many mounts they have.
     */
    private static final String DISTINCT_OWNERS =
            "SELECT COUNT(DISTINCT owner_uuid) FROM ah_mounts";

    /**
     * No connection is kept between calls; each method opens one from here and closes it before
     * returning.
     */
    private final DataSource dataSource;
    /**
     * Only used to warn about rows that are skipped because their enum or UUID text can't be
     * parsed.
     */
    private final Logger logger;

    public SqlMountRepository(@NotNull DataSource dataSource, @NotNull Logger logger) {
        this.dataSource = dataSource;
        this.logger = logger;
    }

    @Override
    public void save(@NotNull Mount mount) {
        // The first UPDATE, the INSERT and the fallback UPDATE all run on this one connection,
        // which is closed when save returns or throws.
        try (Connection con = dataSource.getConnection()) {
            // An existing mount is saved with a single UPDATE; the INSERT path runs only for a
            // mount whose id has no row yet.
            if (tryUpdate(con, mount)) {
                return;
            }
            try {
                insert(con, mount);
            } catch (SQLException insertEx) {
                // Two concurrent saves of the same new mount both miss the
                // UPDATE and race to INSERT; the one that loses gets a
                // primary-key violation. Fall back to the UPDATE — the winner's
                // row now exists — instead of surfacing a spurious failure.
                if (!tryUpdate(con, mount)) {
                    // If the retried UPDATE still matches nothing, the failure wasn't the
                    // duplicate-key race, so the original insert exception is rethrown and wrapped
                    // below.
                    throw insertEx;
                }
            }
        } catch (SQLException ex) {
            // The mount id goes into the message so a failed save can be traced to one record.
            throw new DataAccessException("Failed to save mount: " + mount.getId(), ex);
        }
    }

    @Override
    public @NotNull Optional<Mount> findById(@NotNull UUID id) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(SELECT_BY_ID)) {
            // The UUID is bound as text, the same form insert writes into the id column.
            ps.setString(1, id.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; the id is the table's primary key, so at most one
                // row matches.
                return rs.next() ? Optional.of(mapRow(rs)) : Optional.empty();
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load mount: " + id, ex);
        } catch (IllegalArgumentException ex) {
            // A corrupt row (bad enum value or UUID string) is logged and
            // treated as missing instead of escaping to the caller.
            logger.warning("Skipping corrupt mount row " + id + ": " + ex.getMessage());
            // Because a corrupt row comes back as empty, callers see it the same as a mount that
            // doesn't exist.
            return Optional.empty();
        }
    }

    @Override
    public @NotNull List<Mount> findByOwner(@NotNull UUID ownerUuid) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(SELECT_BY_OWNER)) {
            // Owner UUIDs are matched as text, the form save writes for owner_uuid.
            ps.setString(1, ownerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                List<Mount> mounts = new ArrayList<>();
                // Rows arrive newest first, and skipping a corrupt row leaves the rest in that
                // order.
                while (rs.next()) {
                    try {
                        mounts.add(mapRow(rs));
                    } catch (IllegalArgumentException ex) {
                        // Skip a single bad row rather than failing the whole listing —
                        // a single corrupt legacy row shouldn't hide every other mount.
                        logger.warning("Skipping corrupt mount row: " + ex.getMessage());
                    }
                }
                // An owner with no mounts gets an empty list rather than null.
                return mounts;
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load mounts for owner: " + ownerUuid, ex);
        }
    }

    @Override
    public @NotNull List<Mount> findAll() {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(SELECT_ALL);
             ResultSet rs = ps.executeQuery()) {
            // Every row in the table is mapped into this one list in memory.
            List<Mount> mounts = new ArrayList<>();
            while (rs.next()) {
                try {
                    mounts.add(mapRow(rs));
                } catch (IllegalArgumentException ex) {
                    // Same one-bad-row tolerance as findByOwner.
                    logger.warning("Skipping corrupt mount row: " + ex.getMessage());
                }
            }
            // Rows dropped as corrupt are only logged, so the list can be shorter than count().
            return mounts;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load all mounts", ex);
        }
    }

    @Override
    public int countByOwner(@NotNull UUID ownerUuid) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(COUNT_BY_OWNER)) {
            ps.setString(1, ownerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) without GROUP BY yields one row even when nothing matches, so this
                // normally returns that row's value, which is 0 for an owner with no mounts.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to count mounts for owner: " + ownerUuid, ex);
        }
    }

    @Override
    public int countByOwnerAndAnchor(@NotNull UUID ownerUuid, @NotNull MountAnchor anchor) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(COUNT_BY_OWNER_AND_ANCHOR)) {
            ps.setString(1, ownerUuid.toString());
            // Binding name() means the match depends on the enum constant's exact spelling stored
            // by save.
            ps.setString(2, anchor.name());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to count mounts for owner " + ownerUuid
                    + " at anchor " + anchor, ex);
        }
    }

    @Override
    public boolean delete(@NotNull UUID id) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(DELETE_BY_ID)) {
            ps.setString(1, id.toString());
            // Returns true only when a row was removed; deleting an unknown id returns false
            // instead of throwing.
            return ps.executeUpdate() > 0;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to delete mount: " + id, ex);
        }
    }

    @Override
    public int count() {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(COUNT_ALL);
             ResultSet rs = ps.executeQuery()) {
            // Counts every row, including any that findAll would skip as corrupt.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to count mounts", ex);
        }
    }

    @Override
    public @NotNull Map<MountType, Integer> countByType() {
        // An EnumMap keeps keys in MountType declaration order; types with no rows are left out
        // rather than mapped to 0.
        Map<MountType, Integer> counts = new EnumMap<>(MountType.class);
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(COUNT_BY_TYPE);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String raw = rs.getString("type");
                try {
                    // valueOf needs the stored text to match a constant name exactly; for example
                    // a group whose n is 4 puts 4 under that type's key, and merge adds to any
                    // count already there.
                    counts.merge(MountType.valueOf(raw), rs.getInt("n"), Integer::sum);
                } catch (IllegalArgumentException ex) {
                    // Skip one bad row (a hand-edited / legacy unknown type) rather
                    // than failing the whole global count.
                    logger.warning("Ignoring unknown mount type in count: " + raw);
                }
            }
            // Counts from unknown type strings are left out, so the values can sum to less than
            // count().
            return counts;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to count mounts by type", ex);
        }
    }

    @Override
    public int distinctOwners() {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(DISTINCT_OWNERS);
             ResultSet rs = ps.executeQuery()) {
            // COUNT(DISTINCT) ignores NULL owner_uuid values, so only non-null owners are counted.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to count distinct owners", ex);
        }
    }

    /** Runs the UPDATE half of the save; returns whether a row was affected. */
    private boolean tryUpdate(Connection con, Mount mount) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(UPDATE)) {
            // JDBC parameter indices start at 1; each bind post-increments i, so the bind order
            // here must follow the SET list in UPDATE exactly.
            int i = 1;
            ps.setString(i++, mount.getOwnerUuid().toString());
            ps.setString(i++, mount.getType().name());
            ps.setString(i++, mount.getDisplayName());
            ps.setString(i++, mount.getRarity().name());
            ps.setInt(i++, mount.getLevel());
            ps.setLong(i++, mount.getExp());
            ps.setInt(i++, mount.getBond());
            ps.setLong(i++, mount.getBlocksWalked());
            ps.setLong(i++, mount.getLastRidden());
            ps.setDouble(i++, mount.getBaseSpeed());
            ps.setDouble(i++, mount.getBaseJump());
            ps.setDouble(i++, mount.getBaseHealth());
            ps.setDouble(i++, mount.getBaseRegen());
            ps.setDouble(i++, mount.getBaseAcceleration());
            ps.setString(i++, mount.getCoatColor());
            ps.setString(i++, mount.getCoatStyle());
            ps.setString(i++, mount.getSex());
            ps.setString(i++, mount.getAgeStage());
            ps.setString(i++, mount.getModelId());
            ps.setString(i++, mount.getGeneticsJson());
            ps.setString(i++, mount.getEquipmentJson());
            ps.setString(i++, mount.getEquipmentItemsData());
            ps.setString(i++, mount.getInventoryJson());
            ps.setString(i++, mount.getStatusJson());
            ps.setString(i++, mount.getAnchor().name());
            ps.setString(i++, mount.getHeadTexture());
            ps.setBoolean(i++, mount.isFireImmune());
            ps.setString(i++, mount.getTemplateId());
            // The helpers bind the current index and return the next one; in this statement
            // injured_until is parameter 29 and revive_health is 30.
            i = setInjuredUntil(ps, i, mount);
            i = setReviveHealth(ps, i, mount);
            ps.setBoolean(i++, mount.isFavorite());
            ps.setString(i++, mount.getIconMaterial());
            ps.setInt(i++, mount.getIconModelData());
            // updated_at comes from the mount itself; the repository never stamps a time of its
            // own.
            ps.setLong(i++, mount.getUpdatedAt());
            // The id fills the WHERE placeholder last, so i isn't incremented after it.
            ps.setString(i, mount.getId().toString());
            // False means no row has this id yet, which is what tells save to insert.
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * The executeUpdate count is ignored here; a failed insert shows up only as the SQLException
     * that save catches.
     */
    private void insert(Connection con, Mount mount) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(INSERT)) {
            int i = 1;
            // Unlike UPDATE, the id comes first here, which shifts later indices by one;
            // injured_until becomes parameter 30 here.
            ps.setString(i++, mount.getId().toString());
            ps.setString(i++, mount.getOwnerUuid().toString());
            ps.setString(i++, mount.getType().name());
            ps.setString(i++, mount.getDisplayName());
            ps.setString(i++, mount.getRarity().name());
            ps.setInt(i++, mount.getLevel());
            ps.setLong(i++, mount.getExp());
            ps.setInt(i++, mount.getBond());
            ps.setLong(i++, mount.getBlocksWalked());
            ps.setLong(i++, mount.getLastRidden());
            ps.setDouble(i++, mount.getBaseSpeed());
            ps.setDouble(i++, mount.getBaseJump());
            ps.setDouble(i++, mount.getBaseHealth());
            ps.setDouble(i++, mount.getBaseRegen());
            ps.setDouble(i++, mount.getBaseAcceleration());
            ps.setString(i++, mount.getCoatColor());
            ps.setString(i++, mount.getCoatStyle());
            ps.setString(i++, mount.getSex());
            ps.setString(i++, mount.getAgeStage());
            ps.setString(i++, mount.getModelId());
            ps.setString(i++, mount.getGeneticsJson());
            ps.setString(i++, mount.getEquipmentJson());
            ps.setString(i++, mount.getEquipmentItemsData());
            ps.setString(i++, mount.getInventoryJson());
            ps.setString(i++, mount.getStatusJson());
            ps.setString(i++, mount.getAnchor().name());
            ps.setString(i++, mount.getHeadTexture());
            ps.setBoolean(i++, mount.isFireImmune());
            ps.setString(i++, mount.getTemplateId());
            i = setInjuredUntil(ps, i, mount);
            i = setReviveHealth(ps, i, mount);
            ps.setBoolean(i++, mount.isFavorite());
            ps.setString(i++, mount.getIconMaterial());
            ps.setInt(i++, mount.getIconModelData());
            // created_at is only ever written here, because UPDATE leaves that column out.
            ps.setLong(i++, mount.getCreatedAt());
            ps.setLong(i, mount.getUpdatedAt());
            ps.executeUpdate();
        }
    }

    /**
     * Binds the nullable {@code injured_until} column: null is written as a
     * typed NULL, anything else as the stored long value. Returns the next
     * parameter index so callers chain it in place.
     */
    private int setInjuredUntil(PreparedStatement ps, int index, Mount mount) throws SQLException {
        // setNull is given Types.BIGINT so the driver knows the SQL type of a null it has no value
        // for.
        Long injuredUntil = mount.getInjuredUntil();
        if (injuredUntil == null) {
            ps.setNull(index, Types.BIGINT);
        } else {
            ps.setLong(index, injuredUntil);
        }
        // For example, called with index 29 it binds parameter 29 and returns 30 for the next
        // bind.
        return index + 1;
    }

    /** Binds the nullable {@code revive_health} column (see {@link #setInjuredUntil}). */
    private int setReviveHealth(PreparedStatement ps, int index, Mount mount) throws SQLException {
        // A null fraction is bound as a DOUBLE-typed NULL, so the column stays NULL rather than
        // becoming 0.0.
        Double fraction = mount.getReviveHealthFraction();
        if (fraction == null) {
            ps.setNull(index, Types.DOUBLE);
        } else {
            ps.setDouble(index, fraction);
        }
        return index + 1;
    }

    /**
     * Columns are read by name, so the column order of SELECT * doesn't matter; parsing the two
     * UUIDs and the three enums throws IllegalArgumentException on bad text, which the read
     * methods catch to treat the row as corrupt, while the nullable columns go through helpers so
     * NULL stays null.
     */
    private Mount mapRow(ResultSet rs) throws SQLException {
        return Mount.builder()
                .id(UUID.fromString(rs.getString("id")))
                .ownerUuid(UUID.fromString(rs.getString("owner_uuid")))
                .type(MountType.valueOf(rs.getString("type")))
                .rarity(Rarity.valueOf(rs.getString("rarity")))
                .displayName(rs.getString("display_name"))
                .level(rs.getInt("level"))
                .exp(rs.getLong("exp"))
                .bond(rs.getInt("bond"))
                .blocksWalked(rs.getLong("blocks_walked"))
                .lastRidden(rs.getLong("last_ridden"))
                .baseSpeed(rs.getDouble("base_speed"))
                .baseJump(rs.getDouble("base_jump"))
                .baseHealth(rs.getDouble("base_health"))
                .baseRegen(rs.getDouble("base_regen"))
                .baseAcceleration(rs.getDouble("base_acceleration"))
                .coatColor(rs.getString("coat_color"))
                .coatStyle(rs.getString("coat_style"))
                .sex(rs.getString("sex"))
                .ageStage(rs.getString("age_stage"))
                .modelId(rs.getString("model_id"))
                .geneticsJson(rs.getString("genetics"))
                .headTexture(rs.getString("head_texture"))
                .fireImmune(rs.getBoolean("fire_immune"))
                .templateId(rs.getString("template_id"))
                .equipmentJson(rs.getString("equipment"))
                .equipmentItemsData(rs.getString("equipment_data"))
                .inventoryJson(rs.getString("inventory_data"))
                .statusJson(rs.getString("status_data"))
                .anchor(MountAnchor.valueOf(rs.getString("anchor")))
                .injuredUntil(readNullableLong(rs, "injured_until"))
                .reviveHealthFraction(readNullableDouble(rs, "revive_health"))
                .favorite(rs.getBoolean("favorite"))
                .iconMaterial(rs.getString("icon_material"))
                .iconModelData(rs.getInt("icon_model_data"))
                .createdAt(rs.getLong("created_at"))
                .updatedAt(rs.getLong("updated_at"))
                .build();
    }

    /**
     * Reads a nullable BIGINT column as a boxed {@code Long} — {@code getLong}
     * alone can't tell SQL NULL (returns 0) from a genuine value, so the
     * {@code null} case has to be detected via {@code wasNull()} right after the
     * read it applies to.
     */
    private Long readNullableLong(ResultSet rs, String column) throws SQLException {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }

    /** Nullable DOUBLE column — same null-detection as {@link #readNullableLong}. */
    private Double readNullableDouble(ResultSet rs, String column) throws SQLException {
        double value = rs.getDouble(column);
        return rs.wasNull() ? null : value;
    }
}
