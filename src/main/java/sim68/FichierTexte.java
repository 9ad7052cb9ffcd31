/*
 * Wraps one text file path so it can be read or written line by line or character by character
 * through buffered streams. I/O errors are printed to standard output and never thrown. Opening
 * sets reader or writer, and leaves it null when opening fails. The read, write and close methods
 * use that stream directly, so they only work after a successful open. lireTout and ecrireTout run
 * the whole open, loop and close sequence, moving the lines between the file and a Vstring.
 */
package sim68;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FichierTexte {
	String f;
	FileReader fr;
	FileWriter fw;
	BufferedReader reader;
	BufferedWriter writer;
	
	public FichierTexte(String f) {
		this.f = f;
		reader = null; writer = null;
	}
	public void ouvrirEnLecture() {
		try {
			fr = new FileReader(f);
			reader = new BufferedReader(fr);
		} catch(FileNotFoundException e) {
			// On a missing file reader stays null, which is how lireTout detects that the open
			// failed.
			System.out.println("FichierTexte, ouvrirEnLecture: pb ouverture "+f+" (FileNotFoundException)");
			reader = null;
		}
	}
	public void ouvrirEnEcriture() {
		try {
			// FileWriter(f) without an append flag replaces any existing content of f.
			fw = new FileWriter(f);
			writer = new BufferedWriter(fw);
		} catch(IOException e) {
			System.out.println("FichierTexte, ouvrirEnEcriture: pb ecriture "+f+" (IOException)");
			writer = null;
		}
	}		
	public int lireCaractere() // -1 si fin de lecture
	{
		try {
			return reader.read();
		} catch(IOException e) {
			System.out.println("FichierTexte, lireCaractere: pb lecture "+f+" (IOException)");
			// A read error is also reported as -1, so callers cannot tell it apart from end of
			// file.
			return -1;
		}
	}
	public void ecrireCaractere(int ch)
	{
		try {
			writer.write(ch);
		} catch(IOException e) {
			System.out.println("FichierTexte, ecrireCaractere: pb ecriture "+f+" (IOException)");
		}
	}
	public String lireLigne() // null si fin de lecture
	{
		try {
			return reader.readLine();
		} catch(IOException e) {
			System.out.println("FichierTexte, lireLigne: pb lecture "+f+" (IOException)");
			// An error also yields null, so lireTout stops at a failed line as if the file had
			// ended.
			return null;
		}
	}
	public void ecrireLigne(String l)
	{
		try {
			writer.write(l);
			// Lines always end with CR LF, whatever the platform separator is.
			writer.write("\r\n");
		} catch(IOException e) {
			System.out.println("FichierTexte, ecrireLigne: pb ecriture "+f+" (IOException)");
		}
	}
	public void fermerEnLecture() {
		try {
			reader.close();
			fr.close();
		} catch(IOException e) {
			System.out.println("FichierTexte, fermerEnLecture: pb fermeture "+f+" (IOException)");
		}
		// reader is cleared even when close fails, so a later open starts fresh.
		reader = null;
	}
	public void fermerEnEcriture() {
		try {
			writer.flush();
			writer.close();
			fw.close();
		} catch(IOException e) {
			System.out.println("FichierTexte, fermerEnEcriture: pb fermeture "+f+" (IOException)");
		}
		writer = null;
	}
	public Vstring lireTout() {
		ouvrirEnLecture();
		// Null means the file could not be opened; an empty file gives an empty Vstring.
		if (reader==null) return null;
		Vstring v = new Vstring();
		String l;
		while(true) {
			l = lireLigne();
			if (l==null) break;
			v.push(l);
		}
		fermerEnLecture();
		return v;
	}
	public void ecrireTout(Vstring v)
	{
		ouvrirEnEcriture();
		// If the file cannot be created, nothing is written and the caller sees only the printed
		// message.
		if (writer==null) return;
		int nb = v.length();
		for(int i=0;i<nb;i++) ecrireLigne(v.get(i));
		fermerEnEcriture();
	}
}
