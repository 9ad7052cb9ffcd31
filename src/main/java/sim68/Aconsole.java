/*
 * Sends all program text either to a Swing text component or to standard output, chosen by the
 * static flag isFenetre. It also holds state shared by the whole program: the current source line
 * used in error messages, an error counter and a debug switch. Window output appends by rewriting
 * the component's whole text each time. In window mode setText must run before any output.
 * setTextMode must come before setText, since setText keeps the component only while isFenetre is
 * true.
 */
package sim68;

/**
 *
 * Gestion des affichages (fenetre ou console texte)
 */


public class Aconsole
{
    static boolean isFenetre = true;
    static boolean isDebug = false;
    static int numLine = 1;
    static javax.swing.text.JTextComponent txt;
    static int countErr = 0;

    static void resetCountErr()
    {
        countErr = 0;
    }
    
    static int getCountErr()
    {
        return countErr;
    }
    
    static void setTextMode()
    {
        // Mode texte: la sortie va sur la console, pas dans la fenetre.
        isFenetre = false;
    }
    
    static void setText(javax.swing.text.JTextComponent f) 
    {
        if (isFenetre) txt = f;
    }
    
    static void reset(String s)
    {
        // En mode console, le texte est affiche comme par print.
        if (isFenetre) txt.setText(s);
        else System.out.print(s);
    }
    
    static void in() {
        try {
            System.in.read();
        }
        catch (java.io.IOException e) {};
    }
    
    static void setLine(int n)
    {
        numLine = n;
    }
    
    /**
     * Each call counts one error in either mode, so getCountErr gives the errors reported since
     * resetCountErr.
     */
    static void error(String s)
    {
        
        countErr++;
        if (isFenetre)
            txt.setText(txt.getText() + "erreur ligne " + numLine + ": " + s + "\n");
        else
            System.out.print("erreur ligne " + numLine + ": " + s + "\n");
    }
    
    static void print(String s)
    {
        if (isFenetre)
            txt.setText(txt.getText() + s);
        else
            System.out.print(s);
    }
    
    static void println(String s)
    {
        if (isFenetre)
            txt.setText(txt.getText() + s + "\n");
        else
            System.out.println(s);
    }
    
    static void println()
    {
        if (isFenetre)
            txt.setText(txt.getText() + "\n");
        else
            System.out.println();
    }
    
    /**
     * Output is dropped unless setDebug was called, and no newline is added.
     */
    static void debug(String s)
    {
        if (! isDebug) return;
        
        if (isFenetre)
            txt.setText(txt.getText() + "debug: " + s);
        else
            System.out.print("debug: " + s);
    }
    
    static void setDebug()
    {
        isDebug = true;
    }
    
    static void resetDebug()
    {
        isDebug = false;
    }
}
