/*
 * Computes a long identifier from a class name by weighting each character code with a growing
 * power of two and summing the results.
 */
package mirerix.util;

/**
 * Serializable の UID を計算するためのクラス。
 *
 */
public final class SerialVersionUID {

    /**
     * Example: for "AB" the sum is 65*1 + 66*2 = 197. After 64 characters the shifted weight
     * overflows to zero, so later characters add nothing.
     */
    public static final long GENERATE(String className) {
        // 文字列の先頭から１文字ずつ、その文字コードに２の羃乗の重みを付けて足し合わせる。その結果をシリアル番号として使う。
        String seed = className;
        long id = 0;
        long base = 1;
        for (int i = 0; i < seed.length(); i++) {
            int n = (int) seed.charAt(i);
            id += (base * n);
            base = base << 1;
        }
        return id;
    }

    public static final long GENERATE(Class className) {
        // The seed is the package name, a dot, and Class.getName, which itself already includes
        // the package.
        String seed = className.getPackage().getName() + "." + className.getName();
        return GENERATE(seed);
    }

}
