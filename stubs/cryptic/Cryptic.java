// Stand-in for the maker's string-hiding library, which is not in this repository.
// It decodes nothing: it hands back the text it is given.
package cryptic;

public class Cryptic
{
    public static String Decrypt(String s)
    {
        return s;
    }
}
