package sim68;

public class FicW
{
    java.io.File fl;
    java.io.FileOutputStream fls;
    
    FicW(String filename)
    {
        fl = new java.io.File(filename);
        try {
            // If the file cannot be created this is an error, fls stays null and nothing is written.
            fls = new java.io.FileOutputStream(fl);
        }
        catch (java.io.FileNotFoundException e) {
            Aconsole.error("creation de " + filename + " impossible");
        }
        catch (java.io.IOException e) {
        }
    }
    
    public void write(int c)
    {
        if (fls == null) return;
        try {
            fls.write(c);
        }
        catch (java.io.IOException e) {
        }
    }

    public void writeLine(String s)
    {
        if (fls == null) return;
        try {
            for (int n = 0; n < s.length(); n++)
                fls.write(s.charAt(n));
            // Every line ends with CR LF, on every system.
            fls.write('\r');   // fin de ligne CR LF
            fls.write('\n');
        }
        catch (java.io.IOException e) {
        }
    }
    
    public void close()
    {
        try {
            if (fls != null) fls.close();
        }
        catch (java.io.IOException e) {
        };
    }
}
