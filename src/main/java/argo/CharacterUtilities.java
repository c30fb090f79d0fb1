package argo;

final class CharacterUtilities {

    static String asPrintableString(char c) {
        if (c >= 32 && c < 127) {
            return Character.toString(c);
        }
        return String.format("\\u%04X", (int) c);
    }

    static String asPrintableString(char[] a, int maxCount) {
        final StringBuilder sb = new StringBuilder("[");
        // Stops at maxCount, so a zero or negative count yields "[]".
        for (int i = 0; i < a.length && i < maxCount; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(asPrintableString(a[i]));
        }
        return sb.append(']').toString();
    }

    private CharacterUtilities() {
    }
}
