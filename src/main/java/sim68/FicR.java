/*
 * Reads a file byte by byte or line by line and keeps an end flag, fin, which eof returns; fin
 * becomes 1 when opening fails or a read returns -1.
 */
package sim68;

public class FicR
{
    java.io.File fl;
    java.io.FileInputStream fls;
    int fin = 0;
        
    FicR(String filename)
    {
        fl = new java.io.File(filename);
        try {
            // If the file cannot be opened this is said, fls stays null and reads find end of file.
            fls = new java.io.FileInputStream(fl);
        }
        catch (java.io.FileNotFoundException e) {
            Aconsole.println("ouverture de " + filename + " impossible");
            fin = 1;
        }
        catch (java.io.IOException e) {
        }
    }
    
    public int read()
    {
        int ch = -1;
        if (fls == null) return ch;
        try {
            ch = fls.read();
        }
        catch (java.io.IOException e) {};
        if (ch == -1) fin = 1;
        return ch;
    }
    
    /**
     * Collects bytes up to a newline and drops carriage returns, so "AB\r\n" gives "AB". The call
     * that reaches end of file sets fin even when it also returns a non-empty last line, so
     * callers should use the text before testing eof.
     */
    public String readLine()
    {
        String s = "";
        int ch;
        
        if (fls == null) return s;
        try {
        while (true) {
            ch = fls.read();
            if (ch == -1) {
                fin = 1; break;
            }
            if (ch == '\n') break;
            if (ch != '\r') s = s + (char)ch;   // fin de ligne depend de l'OS
        }}
        catch (java.io.IOException e) {
        };
        return s;
    }
    
    public int eof()
    {
        return fin;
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
