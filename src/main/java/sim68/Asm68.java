package sim68;

/** 
 *  Gestion de l'assemblage
 */

public class Asm68
{
    /** 
     * @param String file   nom du fichier source a traiter (extension .s)
     */        
    
    Asm68(String file)
    {
        int idx1 = file.lastIndexOf("/");
        if (idx1 == -1) idx1 = file.lastIndexOf("\\");
        int from = 0;
        if (idx1 > 0) {
            from = file.lastIndexOf("/", idx1 - 1);
            if (from == -1) from = file.lastIndexOf("\\", idx1 - 1);
            if (from == -1) from = 0;
        }
        String nomFic = file.substring(from, file.length());
        
        Aconsole.reset("Fichier " + nomFic + "\n");
            
        if (file.endsWith(".s")) {
            
            // Definition d'une memoire virtuelle
            Amemory mem = new Amemory(file);

            // indicateur de section courante: CODE=true, DATA=false
            
            boolean section_courante = true;
            
            FichierTexte ficSrc = new FichierTexte(file);
            Vstring tabS = ficSrc.lireTout();
            if (tabS == null) {   // fichier absent ou illisible: une erreur, pas d'executable
                Aconsole.setLine(0);
                Aconsole.error(file + " ne peut pas etre lu");
                return;
            }
            
            Aequ.reset();
                        
            // Lines are numbered from 1 for error messages, while the table index starts at 0.
            for (int numLine = 1; numLine <= tabS.length(); numLine++) {
                
                Aconsole.setLine(numLine);
                String s = tabS.get(numLine - 1);
                
                // decoupage de la ligne en unites lexicales
                
                AlistUL ul = new AlistUL(s);
                int siz = ul.lst.length();
            
                if (siz == 0) {   // ligne vide
                    continue;
                }
                
                // gestion des EQU
                
                else if (siz == 6
                    && ul.lst.get(2).compareTo("EQU") == 0
                    && ul.lst.get(1).compareTo("SYM") == 0) {
                    
                    // on memorise un nouvel EQU (on garde le symbole et la constante)
                    // 3 UL: Nom EQU Value
                    
                    Aequ.listEqu.push(ul.lst.get(0));   // label ( sequence d'U.L. )
                    Aequ.listEqu.push(ul.lst.get(1));   // type (SYM)
                    Aequ.listEqu.push(ul.lst.get(4));   // valeur d'equivalence
                    Aequ.listEqu.push(ul.lst.get(5));   // type
                }
                
                // gestion des differentes sections
                
                else if (siz == 2 && ul.lst.get(0).compareTo("DATA") == 0) {
                    section_courante = false;
                }
                else if (siz == 2 && ul.lst.get(0).compareTo("CODE") == 0) {
                    section_courante = true;
                }
                
                // traitement de la ligne
                
                else {
                    
                    // remplacement des EQU par leur equivalent
                    
                    Aequ.traiterEqu(ul.lst);
                                                            
                    // decodage et lecture des arguments de l'instruction assembleur
                    
                    Adecodeur d = new Adecodeur(ul);   
                    
                    // codage de l'instruction dans la memoire
                    
                    mem.coder(d, section_courante);
                }
            }

            Aconsole.println("fin de l'assemblage");
            
            // Linking runs after all lines are coded, so labels defined later can be resolved.
            mem.lier();   // gestion des liens (forward)
                        
            Aconsole.println("fin de l'\u00e9dition des liens");
            
            mem.save();   // sauvegarde du fichier binaire
            
            Aconsole.println("fichier ex\u00e9cutable cr\u00e9\u00e9");
        }
        else {
            Aconsole.reset(file + "\nCe fichier ne peut pas etre assemble\n");
        }
    }
}
