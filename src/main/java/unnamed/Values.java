package unnamed;

/**
 * Script values and their conversions by ActionScript's rules. Numbers are Integer or Float,
 * booleans Boolean and strings String; undefined and null are the two singletons below.
 */
public final class Values {
    public static final Object UNDEFINED = new Object() {
        public String toString() {
            return "undefined";
        }
    };
    public static final Object NULL = new Object() {
        public String toString() {
            return "null";
        }
    };
    public static final Object EMPTY = "";
    /**
     * Shared -1 marking a key that names no array index.
     */
    private static final Integer NO_INDEX = new Integer(-1);

    private Values() {
    }

    public static boolean isNumber(Object v) {
        return v instanceof Integer || v instanceof Float;
    }

    public static String toStringValue(Object v) {
        v = primitive(v);
        // Java null prints as undefined.
        if (v == null) {
            return UNDEFINED.toString();
        }
        if (v instanceof Float) {
            float f = ((Float) v).floatValue();
            // NaN is the only value unequal to itself.
            if (f != f) {
                return "NaN";
            }
            if (f == Float.POSITIVE_INFINITY) {
                return "Infinity";
            }
            if (f == Float.NEGATIVE_INFINITY) {
                return "-Infinity";
            }
            // Whole values print without a fraction: 3.0f prints "3", 2.5f prints "2.5".
            Object n = normalize(v);
            return n instanceof Integer ? n.toString() : Float.toString(f);
        }
        if (v instanceof ScriptObject) {
            // A script object prints as its own toString result; a non-string result gives
            // "[object Object]".
            Object s = ((ScriptObject) v).callMethod("toString", Arguments.EMPTY);
            return s instanceof String ? (String) s : "[object Object]";
        }
        return v.toString();
    }

    /**
     * The value a Number or Boolean object wraps; any other value as it is.
     */
    private static Object primitive(Object v) {
        if (v instanceof NumberPrototype) {
            return ((NumberPrototype) v).value;
        }
        if (v instanceof BooleanCtor) {
            // Any wrapped value other than TRUE counts as false.
            return Boolean.TRUE.equals(((BooleanCtor) v).value) ? Boolean.TRUE : Boolean.FALSE;
        }
        return v;
    }

    /**
     * The value as a String when it is one, otherwise null.
     */
    public static String asString(Object v) {
        return v instanceof String ? (String) v : null;
    }

    /**
     * The value as an int when it is a number, otherwise 0.
     */
    public static int asInt(Object v) {
        return isNumber(v) ? toInt(v) : 0;
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof Integer) {
            return ((Integer) v).intValue() != 0;
        }
        if (v instanceof Float) {
            float f = ((Float) v).floatValue();
            // NaN and both zeros are false.
            return f == f && f != 0f;
        }
        if (v instanceof String) {
            return ((String) v).length() > 0;
        }
        // Undefined, null and other values not handled above are false.
        return v instanceof ScriptObject;
    }

    /**
     * Number(v): booleans give 1 or 0, strings are parsed (NaN when they are not numbers), a Number
     * or Boolean object gives its value, another object the number of its valueOf, and undefined
     * and null give NaN.
     */
    public static Object toNumber(Object v) {
        v = primitive(v);
        if (isNumber(v)) {
            return normalize(v);
        }
        if (v instanceof Boolean) {
            return new Integer(((Boolean) v).booleanValue() ? 1 : 0);
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                // Whole numbers first, so "12" stays an Integer; trim lets surrounding spaces
                // through.
                return new Integer(Integer.parseInt(s));
            } catch (NumberFormatException e) {
            }
            try {
                // The first-character test keeps forms Java accepts, such as "NaN" or "Infinity",
                // from parsing as numbers.
                if (s.length() > 0 && "0123456789+-.".indexOf(s.charAt(0)) != -1) {
                    return normalize(new Float(Float.parseFloat(s)));
                }
            } catch (NumberFormatException e) {
            }
            return FloatConstants.notANumber;
        }
        if (v instanceof ScriptObject) {
            Object prim = ((ScriptObject) v).callMethod("valueOf", Arguments.EMPTY);
            // A valueOf that returns an object gives NaN, which also ends the recursion.
            if (!(prim instanceof ScriptObject)) {
                return toNumber(prim);
            }
        }
        return FloatConstants.notANumber;
    }

    public static float toFloat(Object v) {
        Object n = toNumber(v);
        // toNumber returns only Integer or Float, so the cast holds.
        return n instanceof Integer ? ((Integer) n).intValue() : ((Float) n).floatValue();
    }

    /**
     * The number truncated to an int; NaN and the infinities give 0.
     */
    public static int toInt(Object v) {
        Object n = toNumber(v);
        if (n instanceof Integer) {
            return ((Integer) n).intValue();
        }
        float f = ((Float) n).floatValue();
        if (f != f || f == Float.POSITIVE_INFINITY || f == Float.NEGATIVE_INFINITY) {
            return 0;
        }
        // The cast truncates toward zero, and floats beyond the int range clamp to its limits.
        return (int) f;
    }

    /**
     * The array index a key names: a non-negative integral number or a string of decimal digits.
     * Any other key gives an index that Indices.isInvalid reports.
     */
    public static Integer toIndex(Object key) {
        if (key instanceof Integer) {
            return ((Integer) key).intValue() >= 0 ? (Integer) key : NO_INDEX;
        }
        if (key instanceof Float) {
            Object n = normalize(key);
            // 3.0f names index 3; 2.5f and -1f name none.
            return n instanceof Integer && ((Integer) n).intValue() >= 0 ? (Integer) n : NO_INDEX;
        }
        if (key instanceof String) {
            String s = (String) key;
            int len = s.length();
            // Over 9 digits could overflow an int; a leading zero, as in "01", names no index.
            if (len == 0 || len > 9 || (len > 1 && s.charAt(0) == '0')) {
                return NO_INDEX;
            }
            for (int i = 0; i < len; i++) {
                if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                    return NO_INDEX;
                }
            }
            return new Integer(Integer.parseInt(s));
        }
        return NO_INDEX;
    }

    /**
     * The object a value stands for: the value itself when it is a script object, otherwise null.
     */
    public static ScriptObject toObject(Object v) {
        return v instanceof ScriptObject ? (ScriptObject) v : null;
    }

    /**
     * Loose equality: undefined equals null, numbers compare by value, a string or boolean compared
     * with a number is converted first, and objects compare by identity.
     */
    public static boolean equal(Object a, Object b) {
        // Java null counts as undefined.
        if (a == null) {
            a = UNDEFINED;
        }
        if (b == null) {
            b = UNDEFINED;
        }
        boolean aNone = a == UNDEFINED || a == NULL;
        boolean bNone = b == UNDEFINED || b == NULL;
        if (aNone || bNone) {
            return aNone && bNone;
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        // An object against a primitive fails the identity test, so it is never equal.
        if (a instanceof ScriptObject || b instanceof ScriptObject) {
            return a == b;
        }
        // What remains, including two booleans or a string against a number, compares as numbers;
        // NaN equals nothing.
        return toFloat(a) == toFloat(b);
    }

    /**
     * a > b: two strings compare by characters, anything else by number (never true with NaN).
     */
    public static boolean isGreater(Object a, Object b) {
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b) > 0;
        }
        // Mixed operands go through toFloat, so "10" > 9 is true.
        return toFloat(a) > toFloat(b);
    }

    /**
     * Stores numbers in their plainest form: a Float holding a whole int value becomes an Integer.
     * Java null becomes undefined.
     */
    public static Object normalize(Object v) {
        if (v == null) {
            return UNDEFINED;
        }
        if (v instanceof Float) {
            float f = ((Float) v).floatValue();
            int i = (int) f;
            // Keeps -0 a Float, since an Integer would lose the sign (1/f is negative only for
            // -0); the strict bounds keep values the cast would clamp as Float.
            if (i == f && !(f == 0f && 1 / f < 0) && f > Integer.MIN_VALUE && f < Integer.MAX_VALUE) {
                return new Integer(i);
            }
        }
        return v;
    }
}
