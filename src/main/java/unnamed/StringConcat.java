package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    /** Appends value and then suffix to sb and returns the whole text. */
    public static String appendAndBuild(StringBuilder sb, String value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
