package sim68;

/**
 * Growable char array logging through Sconsole; an out-of-range get or put prints an error and
 * sets Sconsole.fin to 1 instead of throwing.
 */
public class Vchar {
	char[] v;
	int size;
	int count;

	Vchar() {
		size = 2;
		v = new char[size];
		count = 0;
		Sconsole.out("Vchar cree");
	}

	/**
	 * All s slots count as in use, so get and put accept indices 0 to s-1 at once.
	 */
	Vchar(int s) {
		size = s;
		v = new char[size];
		count = size;
		Sconsole.out("Vchar cree avec la taille " + size);
	}

	public void push(char val) {
		// When full, capacity doubles and the old contents are copied, e.g. 2 to 4.
		if (count >= size) {
			int nsize = size + size;
			char[] nv = new char[nsize];
			for (int i = 0; i < size; i++)
				nv[i] = v[i];
			size = size + size;
			v = nv;
		}
		v[count] = val;
		count++;
	}

	public void put(int i, char val) {
		if (i < 0 || i >= count) {
			Sconsole.out("Erreur accès mémoire en écriture");
			Sconsole.fin = 1;
			return;
		}
		v[i] = val;
	}

	public int getSize() {
		return count;
	}

	public char 
	get(int i) {
		if (i < 0 || i >= count) {
			Sconsole.out("Erreur accès mémoire en lecture");
			Sconsole.fin = 1;
			return 0;
		}
		return v[i];
	}

	public void println() {
		Sconsole.out("vecteur");
		for (int i = 0; i < count; i++) {
			Sconsole.out(" " + v[i]);
		}

	}
}
