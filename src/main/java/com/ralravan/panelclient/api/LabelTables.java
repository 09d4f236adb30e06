/*
 * Holds process-wide mutable static state and three integer-keyed tables of Persian label strings:
 * categories keyed 1 to 18, levels keyed 1 to 20, and device types whose keys leave gaps.
 * initTables fills the tables and must run before any lookup can return a label. The arrays are
 * final but their contents are not, so a second call rewrites each key with the same value.
 * findByKey is the read path and works on any of the three tables.
 */
package com.ralravan.panelclient.api;

import android.util.SparseArray;

public class LabelTables {

    /**
     * The public statics here are shared by the whole process; any class can read or overwrite
     * them, and nothing in this class resets them.
     */
    public static int code = 0x5c;
    public static String thermostatDevice = "";
    public static String irRemoteId = "";
    public static String irRemoteName = "";
    /**
     * Both selections start at -1, which lies outside every key range filled below, since all
     * table keys are 1 or greater.
     */
    public static int selectedCategory = -1;
    public static int selectedSection = -1;
    /**
     * SparseArray maps int keys to values without boxing and keeps its keys sorted, so index order
     * in findByKey follows key order.
     */
    public static final SparseArray<String> categoryNames = new SparseArray<String>();
    public static final SparseArray<String> levelNames = new SparseArray<String>();
    public static final SparseArray<String> typeNames = new SparseArray<String>();

    public static void initTables() {
        categoryNames.put(1, "آشپزخانه");
        categoryNames.put(2, "اتاق پذیرایی");
        categoryNames.put(3, "اتاق خواب");
        categoryNames.put(4, "ناهار خوری");
        categoryNames.put(5, "حمام و سرویس بهداشتی");
        categoryNames.put(6, "ترموستات");
        categoryNames.put(7, "لابی");
        categoryNames.put(8, "اتاق مطالعه و کار");
        categoryNames.put(9, "حیاط و بام سبز");
        categoryNames.put(10, "پارکینگ");
        categoryNames.put(11, "تراس");
        categoryNames.put(12, "نما خارجی");
        categoryNames.put(13, "دوربین مدار بسته");
        categoryNames.put(14, "راه پله");
        categoryNames.put(15, "اتاق نشیمن");
        categoryNames.put(16, "اتاق کودک");
        categoryNames.put(17, "راه رو");
        categoryNames.put(18, "استخر ، سونا و جکوزی");
        levelNames.put(1, "اصلی");
        levelNames.put(2, "میهمان");
        levelNames.put(3, "کوچک");
        levelNames.put(4, "بزرگ");
        levelNames.put(5, "کودک");
        levelNames.put(6, "اول");
        levelNames.put(7, "دوم");
        levelNames.put(8, "سوم");
        levelNames.put(9, "چهارم");
        levelNames.put(10, "پنجم");
        levelNames.put(11, "ششم");
        levelNames.put(12, "هفتم");
        levelNames.put(13, "هشتم");
        levelNames.put(14, "نهم");
        levelNames.put(15, "دهم");
        levelNames.put(16, "یازدهم");
        levelNames.put(17, "دوازدهم");
        levelNames.put(18, "سیزدهم");
        levelNames.put(19, "چهاردهم");
        levelNames.put(20, "پانزدهم");
        // Type keys 2 to 5 and 23 are never put, so a lookup for those keys finds nothing and
        // returns null.
        typeNames.put(1, "روشنایی");
        typeNames.put(6, "پرده برقی");
        typeNames.put(7, "قفل");
        typeNames.put(8, "دیمر");
        typeNames.put(9, "ترموستات");
        typeNames.put(10, "پرده برقی رنگین");
        typeNames.put(11, "کنترلر IR");
        typeNames.put(12, "کلید وای فای تک پل");
        typeNames.put(13, "کلید وای فای دو پل");
        typeNames.put(14, "کلید وای فای سه پل");
        typeNames.put(15, "کلید وای فای چهار پل");
        typeNames.put(16, "ریموت کنترل");
        typeNames.put(17, "کولر آبی قدیمی");
        typeNames.put(18, "روشنایی دوپل");
        typeNames.put(19, "روشنایی سه پل");
        typeNames.put(20, "روشنایی چهارپل");
        typeNames.put(21, "کولر آبی جدید");
        typeNames.put(22, "کلید وای فای تک پل تبدیل");
        typeNames.put(24, "ترموستات آی او تی");
        typeNames.put(25, "کلید پرده آی او تی");
    }

    /**
     * Walks the table by index, compares each keyAt(i) with the key and returns the value at the
     * first match. For example, after initTables, findByKey(typeNames, 8) returns the label stored
     * under 8, while findByKey(typeNames, 3) scans all entries and returns null.
     */
    public static String findByKey(SparseArray<String> sparseArray, int key) {
        for (int i = 0; i < sparseArray.size(); ++i) {
            if (key == sparseArray.keyAt(i)) {
                return sparseArray.get(sparseArray.keyAt(i));
            }
        }
        // Null is also the result for every key when initTables has not run yet, because the
        // tables are still empty.
        return null;
    }
}
