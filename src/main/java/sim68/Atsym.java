/*
 * Holds up to MAX symbol names, each with an integer value, in two parallel arrays filled in push
 * order. find returns the index of the first equal name or -1, and pushSym reports a full table
 * without storing.
 */
package sim68;

public class Atsym
{
    static final int MAX = 50;
    String sym[] = new String[MAX];
    int val[] = new int[MAX];
    int size = 0;
    
    Atsym()
    {
    }
    
    void pushSym(String s, int v)
    {
        if (size >= MAX) {
            Aconsole.error("erreur interne (table des symboles pleine)"); return;
        }
        sym[size] = s; val[size] = v;
        size++;
    }
    
    int find(String s)
    {
        for (int k = 0; k < size; k++)
            if (s.compareTo(sym[k]) == 0) return k;

        return -1;
    }
    
    void display()
    {
        Aconsole.println("TSYM");
        for (int n = 0; n < size; n++)
            Aconsole.print("("+sym[n]+":" + Integer.toString(val[n])+") ");
        Aconsole.println();
    }
}
