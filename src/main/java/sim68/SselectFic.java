/*
 * Shows a file-picking dialog on this Frame and returns the picked file's full path, or an empty
 * string when cancelled. The static dir field carries the last folder from one choisir call to the
 * next.
 */
package sim68;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

class SselectFic extends Frame {
    static String dir = ".";
    public String choisir1() {
        FileDialog f = new FileDialog(this, "FileDialog");
        f.setVisible(true);
        if (f.getFile() == null) return "";   // annule, comme choisir
        return f.getDirectory() + f.getFile();
    }
    public String choisir() {
        JFileChooser f = new JFileChooser();
        f.setFileSelectionMode(JFileChooser.FILES_ONLY);
        f.setCurrentDirectory(new File(dir));
        if (f.showDialog(this, "Choisir") == JFileChooser.APPROVE_OPTION) {
            File sf = f.getSelectedFile();
            String nom = sf.getParent() + File.separatorChar + sf.getName();
            // Only choisir reads and updates dir; choisir1 always opens its FileDialog without it.
            dir = sf.getParent();
            return nom;
        } else
            return "";
    }
}
