/*
 * Keeps the brand catalogue and some shared session state in one lazily created instance. Brand
 * codes such as MK280 key several ordered tables that the constructor builds from the private
 * constants. These tables map each code to a resource id, name, slug, key or display name, and a
 * static table maps codes to separate lookup ids without needing an instance. The instance also
 * carries session values (token, session id, entries, flags, callback, activity, context, times)
 * that other code sets and reads through plain accessors with no locking. Callers share this state
 * only when they go through getInstance.
 */
package app.config;

import android.content.Context;

import com.dranolix.app.msrc.MainActivity;

import app.product.SelectableItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrandRegistry {
    /**
     * Each brand has a key, a name and a slug constant. Key and slug hold the same lowercase text
     * for every brand that has both, while names differ in case and spacing: MERRY_JENNY_NAME is
     * "merry jenny" against the slug "merryjenny", and DAZZLIN_NAME stays lowercase.
     */
    private static String CALNAMUR_KEY = "calnamur";
    private static String CALNAMUR_NAME = "CALNAMUR";
    private static String CALNAMUR_SLUG = "calnamur";
    /**
     * Brand codes that key every table below, but each table covers a different set of codes.
     * CODE_MK120 appears only in codeToName, and CODE_MK170 is missing from RESOURCE_IDS_BY_CODE,
     * codeToKey and codeToSubKey, so a code found in one table may give null in another.
     */
    public static String CODE_MK000 = "MK000";
    public static String CODE_MK010 = "MK010";
    public static String CODE_MK020 = "MK020";
    public static String CODE_MK030 = "MK030";
    public static String CODE_MK040 = "MK040";
    public static String CODE_MK070 = "MK070";
    public static String CODE_MK080 = "MK080";
    public static String CODE_MK110 = "MK110";
    public static String CODE_MK120 = "MK120";
    public static String CODE_MK140 = "MK140";
    public static String CODE_MK150 = "MK150";
    public static String CODE_MK170 = "MK170";
    public static String CODE_MK280 = "MK280";
    public static String CODE_MK340 = "MK340";
    public static String CODE_MK370 = "MK370";
    public static String CODE_MK510 = "MK510";
    public static String CODE_MK520 = "MK520";
    public static String CODE_MK590 = "MK590";
    private static String DAZZLIN_KEY = "dazzlin";
    private static String DAZZLIN_NAME = "dazzlin";
    private static String DAZZLIN_SLUG = "dazzlin";
    private static String EATME_KEY = "eatme";
    private static String EATME_NAME = "EATME";
    private static String EATME_SLUG = "eatme";
    private static String ELENDEEK_KEY = "elendeek";
    private static String ELENDEEK_NAME = "ELENDEEK";
    private static String ELENDEEK_SLUG = "elendeek";
    private static String EMODA_KEY = "emoda";
    private static String EMODA_NAME = "EMODA";
    private static String EMODA_SLUG = "emoda";
    private static String EVRIS_KEY = "evris";
    private static String EVRIS_NAME = "EVRIS";
    private static String EVRIS_SLUG = "evris";
    private static String GYDA_KEY = "gyda";
    private static String GYDA_NAME = "GYDA";
    private static String GYDA_SLUG = "gyda";
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static BrandRegistry INSTANCE = null;
    private static String JOUETIE_KEY = "jouetie";
    private static String JOUETIE_NAME = "jouetie";
    private static String JOUETIE_SLUG = "jouetie";
    private static String LAGUNAMOON_KEY = "lagunamoon";
    private static String LAGUNAMOON_NAME = "LAGUNAMOON";
    private static String LAGUNAMOON_SLUG = "lagunamoon";
    private static String MERCURYDUO_KEY = "mercuryduo";
    private static String MERCURYDUO_NAME = "MERCURYDUO";
    private static String MERCURYDUO_SLUG = "mercuryduo";
    private static String MERRYJENNY_KEY = "merryjenny";
    private static String MERRY_JENNY_NAME = "merry jenny";
    private static String MERRYJENNY_SLUG = "merryjenny";
    private static String MURUA_KEY = "murua";
    private static String MURUA_NAME = "MURUA";
    private static String MURUA_SLUG = "murua";
    /**
     * Has no matching key or slug constant; only codeToName uses it, as the value for CODE_MK120.
     */
    private static String OUTLET_LIMITED_ITEM_NAME = "OUTLET LIMITED ITEM";
    private static String RESEXXY_KEY = "resexxy";
    private static String RESEXXY_NAME = "RESEXXY";
    private static String RESEXXY_SLUG = "resexxy";
    /**
     * The two RUNWAY brands get names and slugs but no key constants, which is why CODE_MK140 and
     * CODE_MK170 never appear in codeToKey or codeToSubKey.
     */
    private static String RUNWAY_BEAUTY_NAME = "RUNWAY channel BEAUTY";
    private static String RUNWAY_BEAUTY_SLUG = "runwaychannelbeauty";
    private static String RUNWAY_SELECTION_NAME = "RUNWAY channel SELECTION";
    private static String RUNWAY_SELECTION_SLUG = "runwaychannelselection";
    private static String UN3D_KEY = "un3d";
    private static String UN3D_NAME = "UN3D.";
    private static String UN3D_SLUG = "un3d";
    private static String UNGRID_KEY = "ungrid";
    private static String UNGRID_NAME = "Ungrid";
    private static String UNGRID_SLUG = "ungrid";
    /**
     * Static code-to-lookup-id table read by lookupResourceId. It is a HashMap, so iterating it
     * gives no defined order, and it holds 16 codes. Its ids come from the IdRes lookup fields,
     * apart from the ids held in the instance table codeToResourceId.
     */
    private static final Map RESOURCE_IDS_BY_CODE = new HashMap<String, Integer>() {
        {
            put(CODE_MK510, Integer.valueOf(IdRes.elendeekLookupId));
            put(CODE_MK280, Integer.valueOf(IdRes.merryjennyLookupId));
            put(CODE_MK520, Integer.valueOf(IdRes.un3dLookupId));
            put(CODE_MK070, Integer.valueOf(IdRes.gydaLookupId));
            put(CODE_MK370, Integer.valueOf(IdRes.evrisLookupId));
            put(CODE_MK340, Integer.valueOf(IdRes.eatmeLookupId));
            put(CODE_MK000, Integer.valueOf(IdRes.mercuryduoLookupId));
            put(CODE_MK140, Integer.valueOf(IdRes.runwaySelectionLookupId));
            put(CODE_MK150, Integer.valueOf(IdRes.resexxyLookupId));
            put(CODE_MK080, Integer.valueOf(IdRes.jouetieLookupId));
            put(CODE_MK030, Integer.valueOf(IdRes.lagunamoonLookupId));
            put(CODE_MK020, Integer.valueOf(IdRes.dazzlinLookupId));
            put(CODE_MK010, Integer.valueOf(IdRes.muruaLookupId));
            put(CODE_MK040, Integer.valueOf(IdRes.emodaLookupId));
            put(CODE_MK590, Integer.valueOf(IdRes.calnamurLookupId));
            put(CODE_MK110, Integer.valueOf(IdRes.ungridLookupId));
        }
    };
    /**
     * Read through getActivity, which reports null once this activity is finishing or destroyed.
     */
    private MainActivity activity = null;
    /**
     * Null until setCallback stores a listener; clearCallback sets it back to null.
     */
    private SelectableItem callback;
    /**
     * Public and final, so the field can't be pointed at another map. The map itself stays mutable
     * and is the same object that every caller of getCodeToDisplayName receives.
     */
    public final Map codeToDisplayName;
    private final Map codeToKey;
    private final Map codeToName;
    /**
     * Ordered code-to-id table for the 17 codes other than CODE_MK120; getResourceIdByCode reads
     * it.
     */
    private final Map codeToResourceId;
    private final Map codeToSlug;
    /**
     * Subset of codeToKey that covers only its first nine codes.
     */
    private final Map codeToSubKey;
    private Context context;
    private Date expiryDate;
    /**
     * Raw list with no check on element type; setEntries and clearEntries replace the whole list
     * rather than editing it.
     */
    private List entries;
    /**
     * Boolean objects rather than primitives, so a setter may store null, and unboxing such a
     * value at a caller would throw NullPointerException.
     */
    private Boolean enabled;
    private Boolean hasPending;
    /**
     * Reference time for isAfterLastCheck and isNotAfterLastCheck; it starts at the moment of
     * construction.
     */
    private Date lastCheckTime;
    private String lastMessage;
    /**
     * Maps a notification type string to its label text; the types sale and notice share the same
     * label.
     */
    public final Map notificationLabels;
    private Boolean ready;
    private String sessionId;
    private String userToken;

    /**
     * Package-level accessors like this one return the private brand constants, and the
     * constructor fills its tables through them rather than reading the fields directly.
     */
    static String getMerryJennyName() {
        return MERRY_JENNY_NAME;
    }

    static String getMuruaName() {
        return MURUA_NAME;
    }

    static String getRunwayBeautyName() {
        return RUNWAY_BEAUTY_NAME;
    }

    static String getRunwaySelectionName() {
        return RUNWAY_SELECTION_NAME;
    }

    static String getResexxyName() {
        return RESEXXY_NAME;
    }

    static String getUn3dName() {
        return UN3D_NAME;
    }

    static String getUngridName() {
        return UNGRID_NAME;
    }

    static String getCalnamurSlug() {
        return CALNAMUR_SLUG;
    }

    static String getDazzlinSlug() {
        return DAZZLIN_SLUG;
    }

    static String getEatmeSlug() {
        return EATME_SLUG;
    }

    static String getElendeekSlug() {
        return ELENDEEK_SLUG;
    }

    static String getEmodaSlug() {
        return EMODA_SLUG;
    }

    static String getEvrisSlug() {
        return EVRIS_SLUG;
    }

    static String getGydaSlug() {
        return GYDA_SLUG;
    }

    static String getJouetieSlug() {
        return JOUETIE_SLUG;
    }

    static String getLagunamoonSlug() {
        return LAGUNAMOON_SLUG;
    }

    static String getMercuryduoSlug() {
        return MERCURYDUO_SLUG;
    }

    static String getMerryjennySlug() {
        return MERRYJENNY_SLUG;
    }

    static String getMuruaSlug() {
        return MURUA_SLUG;
    }

    static String getRunwayBeautySlug() {
        return RUNWAY_BEAUTY_SLUG;
    }

    static String getRunwaySelectionSlug() {
        return RUNWAY_SELECTION_SLUG;
    }

    static String getResexxySlug() {
        return RESEXXY_SLUG;
    }

    static String getUn3dSlug() {
        return UN3D_SLUG;
    }

    static String getUngridSlug() {
        return UNGRID_SLUG;
    }

    static String getCalnamurKey() {
        return CALNAMUR_KEY;
    }

    static String getDazzlinKey() {
        return DAZZLIN_KEY;
    }

    static String getEatmeKey() {
        return EATME_KEY;
    }

    static String getElendeekKey() {
        return ELENDEEK_KEY;
    }

    static String getEmodaKey() {
        return EMODA_KEY;
    }

    static String getEvrisKey() {
        return EVRIS_KEY;
    }

    /**
     * Checks the static table only. Null or empty input returns null before any lookup, and a code
     * not in the table also gives null: lookupResourceId("MK170") is null even though
     * getResourceIdByCode("MK170") finds an id in the instance table.
     */
    public static Integer lookupResourceId(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        return (Integer) RESOURCE_IDS_BY_CODE.get(str);
    }

    static String getGydaKey() {
        return GYDA_KEY;
    }

    static String getJouetieKey() {
        return JOUETIE_KEY;
    }

    static String getLagunamoonKey() {
        return LAGUNAMOON_KEY;
    }

    static String getMercuryduoKey() {
        return MERCURYDUO_KEY;
    }

    /**
     * The static synchronized modifier and the inner block both lock BrandRegistry.class, so
     * concurrent first calls still create exactly one instance, and every call returns it. The
     * constructor is public, so an object built with new is a separate instance and shares none of
     * this state.
     */
    public static synchronized BrandRegistry getInstance() {
        BrandRegistry brandRegistry;
        synchronized (BrandRegistry.class) {
            if (INSTANCE == null) {
                INSTANCE = new BrandRegistry();
            }
            brandRegistry = INSTANCE;
        }
        return brandRegistry;
    }

    static String getMerryjennyKey() {
        return MERRYJENNY_KEY;
    }

    static String getMuruaKey() {
        return MURUA_KEY;
    }

    static String getResexxyKey() {
        return RESEXXY_KEY;
    }

    static String getUn3dKey() {
        return UN3D_KEY;
    }

    static String getUngridKey() {
        return UNGRID_KEY;
    }

    static String getCalnamurName() {
        return CALNAMUR_NAME;
    }

    static String getDazzlinName() {
        return DAZZLIN_NAME;
    }

    static String getEatmeName() {
        return EATME_NAME;
    }

    static String getElendeekName() {
        return ELENDEEK_NAME;
    }

    static String getEmodaName() {
        return EMODA_NAME;
    }

    static String getEvrisName() {
        return EVRIS_NAME;
    }

    static String getGydaName() {
        return GYDA_NAME;
    }

    static String getJouetieName() {
        return JOUETIE_NAME;
    }

    static String getLagunamoonName() {
        return LAGUNAMOON_NAME;
    }

    static String getOutletLimitedItemName() {
        return OUTLET_LIMITED_ITEM_NAME;
    }

    static String getMercuryduoName() {
        return MERCURYDUO_NAME;
    }

    public void setExpiryDate(Date date) {
        this.expiryDate = date;
    }

    public void setReady(Boolean bool) {
        this.ready = bool;
    }

    public void setActivity(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void setUserToken(String str) {
        this.userToken = str;
    }

    public void setEnabled(Boolean bool) {
        this.enabled = bool;
    }

    public void setEntries(List list) {
        this.entries = list;
    }

    public void setLastMessage(String str) {
        this.lastMessage = str;
    }

    public void setLastCheckTime(Date date) {
        this.lastCheckTime = date;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Reads the instance table. A code the table lacks, such as CODE_MK120, or a null code returns
     * null, so callers must handle a missing id before using it.
     */
    public Integer getResourceIdByCode(String str) {
        return (Integer) this.codeToResourceId.get(str);
    }

    /**
     * Returns the live map, not a copy; a caller that edits it changes the table for every other
     * user of the shared instance.
     */
    public Map getCodeToKey() {
        return this.codeToKey;
    }

    public Map getCodeToSubKey() {
        return this.codeToSubKey;
    }

    public Map getCodeToName() {
        return this.codeToName;
    }

    public Map getCodeToSlug() {
        return this.codeToSlug;
    }

    public SelectableItem getCallback() {
        return this.callback;
    }

    public Map<String, String> getCodeToDisplayName() {
        return this.codeToDisplayName;
    }

    public Date getExpiryDate() {
        return this.expiryDate;
    }

    public Boolean getReady() {
        return this.ready;
    }

    /**
     * Returns null when no activity was set, or when the stored one is finishing or destroyed, so
     * every caller needs a null check before using the result.
     */
    public MainActivity getActivity() {
        MainActivity mainActivity = this.activity;
        if (mainActivity == null || mainActivity.isFinishing() || this.activity.isDestroyed()) {
            return null;
        }
        return this.activity;
    }

    public String getUserToken() {
        return this.userToken;
    }

    public List getEntries() {
        return this.entries;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }

    public Date getLastCheckTime() {
        return this.lastCheckTime;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * True when date is equal to or earlier than lastCheckTime. For example, passing a Date equal
     * to lastCheckTime makes after() false, so this method returns true.
     */
    public boolean isNotAfterLastCheck(Date date) {
        return !isAfterLastCheck(date);
    }

    public Boolean getHasPending() {
        return this.hasPending;
    }

    /**
     * True only when date is strictly later than lastCheckTime; a null date throws
     * NullPointerException on the call to after.
     */
    public boolean isAfterLastCheck(Date date) {
        return date.after(this.lastCheckTime);
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Drops the stored listener so the registry no longer holds a reference to it.
     */
    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Installs a new empty list instead of clearing the old one. A list a caller got earlier from
     * getEntries keeps its items and no longer belongs to the registry.
     */
    public void clearEntries() {
        this.entries = new ArrayList();
    }

    public void setSessionId(String str) {
        this.sessionId = str;
    }

    public void setCallback(SelectableItem selectableItem) {
        this.callback = selectableItem;
    }

    public void setHasPending(Boolean bool) {
        this.hasPending = bool;
    }

    /**
     * Sets every session field to its start value: ready, enabled and hasPending are false,
     * entries is empty, token, expiry and session id are null, lastCheckTime is now, lastMessage
     * is empty and callback is null. It then builds the brand tables and the notification labels.
     */
    public BrandRegistry() {
        final Boolean initialReady = Boolean.valueOf(false);
        this.ready = initialReady;
        final List list = new ArrayList();
        this.entries = list;
        final Boolean initialFlag = Boolean.valueOf(false);
        this.hasPending = initialFlag;
        this.enabled = initialFlag;
        this.userToken = null;
        this.expiryDate = null;
        this.sessionId = null;
        this.lastCheckTime = new Date();
        this.lastMessage = "";
        // Each table is a LinkedHashMap filled by an instance initializer, so iteration follows
        // insertion order (MK000, MK010, MK020, MK040, MK110, MK030, and so on) rather than code
        // order. Each anonymous subclass keeps a reference to this registry. Every table below
        // uses the same relative order of codes.
        final LinkedHashMap<String, Integer> resourceId = new LinkedHashMap<String, Integer>() {
            {
                put(CODE_MK000, Integer.valueOf(IdRes.mercuryduoId));
                put(CODE_MK010, Integer.valueOf(IdRes.muruaId));
                put(CODE_MK020, Integer.valueOf(IdRes.dazzlinId));
                put(CODE_MK040, Integer.valueOf(IdRes.emodaId));
                put(CODE_MK110, Integer.valueOf(IdRes.ungridId));
                put(CODE_MK030, Integer.valueOf(IdRes.lagunamoonId));
                put(CODE_MK070, Integer.valueOf(IdRes.gydaId));
                put(CODE_MK080, Integer.valueOf(IdRes.jouetieId));
                put(CODE_MK150, Integer.valueOf(IdRes.resexxyId));
                put(CODE_MK280, Integer.valueOf(IdRes.merryjennyId));
                put(CODE_MK370, Integer.valueOf(IdRes.evrisId));
                put(CODE_MK340, Integer.valueOf(IdRes.eatmeId));
                put(CODE_MK140, Integer.valueOf(IdRes.runwaySelectionId));
                put(CODE_MK170, Integer.valueOf(IdRes.runwayBeautyId));
                put(CODE_MK510, Integer.valueOf(IdRes.elendeekId));
                put(CODE_MK520, Integer.valueOf(IdRes.un3dId));
                put(CODE_MK590, Integer.valueOf(IdRes.calnamurId));
            }
        };
        this.codeToResourceId = resourceId;
        // Holds 18 codes and is the only table that includes CODE_MK120, which maps to the outlet
        // item name and sits just before CODE_MK590.
        final LinkedHashMap<String, String> name = new LinkedHashMap<String, String>() {
            {
                put(CODE_MK000, BrandRegistry.getMercuryduoName());
                put(CODE_MK010, BrandRegistry.getMuruaName());
                put(CODE_MK020, BrandRegistry.getDazzlinName());
                put(CODE_MK040, BrandRegistry.getEmodaName());
                put(CODE_MK110, BrandRegistry.getUngridName());
                put(CODE_MK030, BrandRegistry.getLagunamoonName());
                put(CODE_MK070, BrandRegistry.getGydaName());
                put(CODE_MK080, BrandRegistry.getJouetieName());
                put(CODE_MK150, BrandRegistry.getResexxyName());
                put(CODE_MK280, BrandRegistry.getMerryJennyName());
                put(CODE_MK370, BrandRegistry.getEvrisName());
                put(CODE_MK340, BrandRegistry.getEatmeName());
                put(CODE_MK140, BrandRegistry.getRunwaySelectionName());
                put(CODE_MK170, BrandRegistry.getRunwayBeautyName());
                put(CODE_MK510, BrandRegistry.getElendeekName());
                put(CODE_MK520, BrandRegistry.getUn3dName());
                put(CODE_MK120, BrandRegistry.getOutletLimitedItemName());
                put(CODE_MK590, BrandRegistry.getCalnamurName());
            }
        };
        this.codeToName = name;
        // Slugs for exactly the 17 codes in codeToResourceId.
        final LinkedHashMap<String, String> slug = new LinkedHashMap<String, String>() {
            {
                put(CODE_MK000, BrandRegistry.getMercuryduoSlug());
                put(CODE_MK010, BrandRegistry.getMuruaSlug());
                put(CODE_MK020, BrandRegistry.getDazzlinSlug());
                put(CODE_MK040, BrandRegistry.getEmodaSlug());
                put(CODE_MK110, BrandRegistry.getUngridSlug());
                put(CODE_MK030, BrandRegistry.getLagunamoonSlug());
                put(CODE_MK070, BrandRegistry.getGydaSlug());
                put(CODE_MK080, BrandRegistry.getJouetieSlug());
                put(CODE_MK150, BrandRegistry.getResexxySlug());
                put(CODE_MK280, BrandRegistry.getMerryjennySlug());
                put(CODE_MK370, BrandRegistry.getEvrisSlug());
                put(CODE_MK340, BrandRegistry.getEatmeSlug());
                put(CODE_MK140, BrandRegistry.getRunwaySelectionSlug());
                put(CODE_MK170, BrandRegistry.getRunwayBeautySlug());
                put(CODE_MK510, BrandRegistry.getElendeekSlug());
                put(CODE_MK520, BrandRegistry.getUn3dSlug());
                put(CODE_MK590, BrandRegistry.getCalnamurSlug());
            }
        };
        this.codeToSlug = slug;
        // Holds 15 codes; CODE_MK140 and CODE_MK170 are left out because no key constant exists
        // for them.
        final LinkedHashMap<String, String> key = new LinkedHashMap<String, String>() {
            {
                put(CODE_MK000, BrandRegistry.getMercuryduoKey());
                put(CODE_MK010, BrandRegistry.getMuruaKey());
                put(CODE_MK020, BrandRegistry.getDazzlinKey());
                put(CODE_MK040, BrandRegistry.getEmodaKey());
                put(CODE_MK110, BrandRegistry.getUngridKey());
                put(CODE_MK030, BrandRegistry.getLagunamoonKey());
                put(CODE_MK070, BrandRegistry.getGydaKey());
                put(CODE_MK080, BrandRegistry.getJouetieKey());
                put(CODE_MK150, BrandRegistry.getResexxyKey());
                put(CODE_MK280, BrandRegistry.getMerryjennyKey());
                put(CODE_MK370, BrandRegistry.getEvrisKey());
                put(CODE_MK340, BrandRegistry.getEatmeKey());
                put(CODE_MK510, BrandRegistry.getElendeekKey());
                put(CODE_MK520, BrandRegistry.getUn3dKey());
                put(CODE_MK590, BrandRegistry.getCalnamurKey());
            }
        };
        this.codeToKey = key;
        // Same values as codeToKey for its first nine entries, MK000 through MK150 in insertion
        // order; codes from MK280 onward are absent.
        final LinkedHashMap<String, String> subKey = new LinkedHashMap<String, String>() {
            {
                put(CODE_MK000, BrandRegistry.getMercuryduoKey());
                put(CODE_MK010, BrandRegistry.getMuruaKey());
                put(CODE_MK020, BrandRegistry.getDazzlinKey());
                put(CODE_MK040, BrandRegistry.getEmodaKey());
                put(CODE_MK110, BrandRegistry.getUngridKey());
                put(CODE_MK030, BrandRegistry.getLagunamoonKey());
                put(CODE_MK070, BrandRegistry.getGydaKey());
                put(CODE_MK080, BrandRegistry.getJouetieKey());
                put(CODE_MK150, BrandRegistry.getResexxyKey());
            }
        };
        this.codeToSubKey = subKey;
        // Same pairs as codeToName minus CODE_MK120, so a listing built from it has 17 brands.
        final LinkedHashMap<String, String> displayName = new LinkedHashMap<String, String>() {
            {
                put(CODE_MK000, BrandRegistry.getMercuryduoName());
                put(CODE_MK010, BrandRegistry.getMuruaName());
                put(CODE_MK020, BrandRegistry.getDazzlinName());
                put(CODE_MK040, BrandRegistry.getEmodaName());
                put(CODE_MK110, BrandRegistry.getUngridName());
                put(CODE_MK030, BrandRegistry.getLagunamoonName());
                put(CODE_MK070, BrandRegistry.getGydaName());
                put(CODE_MK080, BrandRegistry.getJouetieName());
                put(CODE_MK150, BrandRegistry.getResexxyName());
                put(CODE_MK280, BrandRegistry.getMerryJennyName());
                put(CODE_MK370, BrandRegistry.getEvrisName());
                put(CODE_MK340, BrandRegistry.getEatmeName());
                put(CODE_MK140, BrandRegistry.getRunwaySelectionName());
                put(CODE_MK170, BrandRegistry.getRunwayBeautyName());
                put(CODE_MK510, BrandRegistry.getElendeekName());
                put(CODE_MK520, BrandRegistry.getUn3dName());
                put(CODE_MK590, BrandRegistry.getCalnamurName());
            }
        };
        this.codeToDisplayName = displayName;
        // Keys are notification type strings; a type not listed here has no entry, and get returns
        // null for it.
        final LinkedHashMap<String, String> labels = new LinkedHashMap<String, String>() {
            {
                put("sale", "お知らせ");
                put("new", "新入荷");
                put("sale_start", "販売開始");
                put("reserve_start", "予約開始");
                put("preorder", "予約受付開始");
                put("rearrival", "再入荷");
                put("price_down", "値下げ");
                put("little_stock", "残りわずか");
                put("notice", "お知らせ");
                put("member_stage_up", "会員ステージアップ");
            }
        };
        this.notificationLabels = labels;
        this.callback = null;
    }
}
