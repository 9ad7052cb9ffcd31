package sim68;

/**
 * @brief Gestion des definitions EQU
 */


public class Aequ
{        
    // =======================
    // structure de donnees
    // =======================
    // Liste EQU: 4 chaines par EQU (symbole, type, valeur, type)
  
    public static Vstring listEqu = null;
    
    public static void reset()
    {
        listEqu = new Vstring();
    }
    
    /**
     * @brief traitement des EQU
     * @param Vstring ul
     */
    public static void traiterEqu(Vstring ul)
    {
        // Entries come in pairs: text at k, type at k+1.
        for (int k = 0; k < ul.length(); k += 2) {
            // seuls les symboles peuvent etre remplaces
            if (ul.get(k + 1).compareTo("SYM") != 0) continue;

            // test presence de EQU
            for (int n = 0; n < listEqu.length(); n += 4) {
                if (ul.get(k).compareTo(listEqu.get(n)) == 0) {
                    ul.set(k, listEqu.get(n + 2));
                    ul.set(k + 1, listEqu.get(n + 3));
                }
            }
        }
    }
}
