package sim68;

/** 
 *  Gestion du pretraitement
 *  
 */

public class Preasm68
{
    /** 
     * @param String file   nom du fichier source a traiter (extension .s)
     */        
    
    Preasm68(String file) {
        // Keeps the last directory plus the file name: "a/b/c.s" gives "/b/c.s"; with a single
        // separator the whole path is kept.
        int idx1 = file.lastIndexOf("/");
        if (idx1 == -1) idx1 = file.lastIndexOf("\\");
        int from = 0;
        if (idx1 > 0) {
            from = file.lastIndexOf("/", idx1 - 1);
            if (from == -1) from = file.lastIndexOf("\\", idx1 - 1);
            if (from == -1) from = 0;
        }
        String nomFic = file.substring(from, file.length());
                
        Aconsole.reset("nouveau Fichier "+nomFic+"\n");

        // Verification de l'extension .s
        if (!file.endsWith(".s")) {
            // The check runs after the header is shown; this message follows it.
            Aconsole.reset(file + "\nCe fichier ne peut pas etre assemble\n");
            return;
        }
            
        // Definition d'une memoire virtuelle 
        Amemory mem = new Amemory(file);
                
        FicR ficSrc = new FicR(file);
        if (ficSrc.eof() == 1) return;   // fichier absent: FicR l'a dit
        // The output name is the source name plus "p", e.g. "prog.s" becomes "prog.sp".
        FicW ficDest = new FicW(file+"p");
                    
        int numLine=1;
        while (true) {
            Aconsole.setLine(numLine);
            String s = ficSrc.readLine();
            // The end-of-file flag is set by the same readLine call that returns a last line with
            // no newline, so only an empty line at end of file stops the loop.
            if (ficSrc.eof() == 1 && s.length() == 0) break;
            AlistUL ul = new AlistUL(s);

            Adecodeur d = new Adecodeur(ul);
            ecrire(ficDest, d);

            numLine++;
        }
        ficSrc.close();
        ficDest.close();
        
        Aconsole.println("fin du pretraitement");
        Aconsole.println("fichier "+file+"p cree");
    }
    
    /**
     * Writes one block per source line; the label line only appears when a label was decoded.
     */
    public void ecrire(FicW f, Adecodeur d) {
        if (d.label.length() > 0) {
           f.writeLine("Etiquette " + d.label);
        }
        f.writeLine("Instruction " + d.op);
        f.writeLine("\tTaille = " + d.size);
        
        f.writeLine("\tMode source = " + d.mode1);
        f.writeLine("\tRegistre source = " + Integer.toString(d.reg1));
        f.writeLine("\tValeur source = " + Integer.toString(d.val1));

        f.writeLine("\tReference source = " + d.vals1);
        
        f.writeLine("\tMode destination = " + d.mode2);
        f.writeLine("\tRegistre destination = " + Integer.toString(d.reg2));
        f.writeLine("\tValeur destination = " + Integer.toString(d.val2));
        f.writeLine("\tReference destination = " + d.vals2);
    }

    public static void main(String[] arg) {
        Aconsole.setTextMode();
        // setTextMode clears isFenetre, so output goes to standard output instead of the text pane.
        new Preasm68(arg[0]);
    }
}
