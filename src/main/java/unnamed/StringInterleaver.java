package unnamed;

/**
 * Utility class used to aid in interleaving strings.
 */
public abstract class StringInterleaver {
    /**
     * Interleaves two strings into a third one. The first string must be as long as the second
     * or exactly one character longer.
     * @param input1 One of the strings to be interleaved.
     * @param input2 The other string to be interleaved.
     * @return the interleaved string
     */
    public static String interleave(String input1, String input2) {
        // Create local bounds variable
        int boundDiff = input1.length() - input2.length();

        // Length Bounds check
        if(boundDiff>1 || boundDiff<0) throw new IllegalArgumentException("Invalid input received"); //Throw exception if failed

        // Initialise StringBuilder with enough initial len
        StringBuilder builder = new StringBuilder(input1.length() + input2.length());

        // Looping over input1, which the check made equal or one longer, reaches every character
        // of both. For example, "ace" and "bd" give "abcde". A null input throws at length().
        for (int i = 0; i < input1.length(); i++) {
            // Append the input1 char to the result.
            builder.append(input1.charAt(i));

            // input2 may be one character shorter than input1.
            // Append input2 to result when it's still in range.
            if (input2.length() > i) {
                builder.append(input2.charAt(i));
            }
        }
        return builder.toString();
    }
}
