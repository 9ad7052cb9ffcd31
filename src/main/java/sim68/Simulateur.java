/*
 * Holds the simulated machine: three memories at fixed bases (code at 0, data at 4096, stack at
 * 8192, 1000 bytes each), plus a decoder and a processor that share them. The constructor loads an
 * executable and sets the PC, stack pointer and data pointer. Each step calls `decod.next(PC)`,
 * which returns the address of the following instruction and leaves that instruction's fields in
 * the decoder; `exec.exec()` then runs it, with PC already past it. The `display` methods render
 * registers, data, stack and disassembly as text for the window. `run` is an optional worker loop
 * driven by `notify` and `typeExec`.
 */
package sim68;

public class Simulateur extends Thread {

   public Sim68 fenetre = null;
	Sconsole conso;
	Smemory minstr;
	Smemory mdata;
   Smemory mstack;
	Sdecodeur decod;
	Sprocesseur exec;
	int codeSize;
	int dataSize;
	/**
	 * Address of the instruction executed last, used by `displayInstr`.
	 */
	int pcprev = 0;
    /**
     * Value 1 selects one instruction, 2 a subroutine and 3 the whole program; any other value
     * makes `run` do nothing that round.
     */
    public int typeExec = 0;

	Simulateur(String fic) {
		conso = new Sconsole();
		minstr = new Smemory(0, 1000);
		mdata = new Smemory(4096, 1000);
      mstack = new Smemory(8192,1000);
		decod = new Sdecodeur(minstr, conso);
		exec = new Sprocesseur(minstr, mdata, mstack, decod, conso);
		loadFile(fic);
		// Execution starts at the code base. A7 points just past the stack (8192 + 1000 = 9192),
		// and A5 points to the data base.
		exec.PC = minstr.adrMem;
      exec.ENDSTACK = mstack.adrMem + mstack.sizeMem;
      exec.AN[7] = exec.ENDSTACK;
      exec.AN[5] = mdata.adrMem;
      // Clears the static console end flag, so a stop from an earlier run does not block this one.
      Sconsole.fin = 0;
	}

	/**
	 * Each round blocks until another thread calls `notify` on this object, having set `typeExec`
	 * first. Exceptions from `wait` are ignored. `fenetre` must be set before the first notify,
	 * and the loop ends once the processor's end flag is 1.
	 */
	public void run() {
      do {
		try {synchronized(this) {wait();}}
			catch (Exception ex) {};
         if (exec.fin == 1) break;
         if (typeExec == 1) {
            goinstr();
            fenetre.suiteExec();
         }
         else if (typeExec == 2) {
            gosubr();
            fenetre.suiteExec();
         }
         else if (typeExec == 3) {
            goprog();
            fenetre.suiteExec();
         }
         if (exec.fin==1) break;
      }
      while(1>0);
   }

    public synchronized void finDetectee() {exec.fin = 1;}
    public int isFin() {return exec.fin;}

	/**
	 * File layout: a 4-byte big-endian code size, a 4-byte data size, then the code bytes, then
	 * the data bytes. For example, `00 00 01 2C` gives 300. Bytes go to offsets from 0, which is
	 * each memory's base address. Loading stops early at end of file, and the counts shown are the
	 * bytes actually read.
	 */
	public void loadFile(String fic) {
		FicR f = new FicR(fic);
		int b[] = new int[4];
		int i, j;

		for (j = 0; j < 4; j++)
			b[j] = f.read();
		codeSize = b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3];
		for (j = 0; j < 4; j++)
			b[j] = f.read();
		dataSize = b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3];
		conso.out("codesize = " + codeSize + " datasize = " + dataSize);

		for (i = 0; i < codeSize; i++) {
			if (f.eof() == 1)
				break;
			j = f.read();
			minstr.put(i, (char) j);
		}
		conso.out(i + " octets de code charges");

      for (i = 0; i < dataSize; i++) {
			if (f.eof() == 1)
				break;
			j = f.read();
			mdata.put(i, (char) j);
		}
		conso.out(i + " octets de donnee charges");
		f.close();
	}

	/**
	 * Each register is shown as 8 uppercase hex digits.
	 */
	String displayReg() {
		String str = "";
		for (int i = 0; i < 8; i++)
			str = str + "D" + i + ":" + String2.cvHexString(exec.DN[i], 8).toUpperCase() + "\n";
		for (int i = 0; i < 8; i++)
			str = str + "A" + i + ":"+ String2.cvHexString(exec.AN[i], 8).toUpperCase() + "\n";
		str = str + "\nPC:"+ String2.cvHexString(exec.PC, 8).toUpperCase() + "\n";
		str = str + "\nSRZ:" + exec.SRZ + "\nSRN:" + exec.SRN + "\nSRC:" + exec.SRC + "\nSRV:" + exec.SRV;
		return str;
	}

   /**
    * Lists the longwords from A7 up to the end of the stack, top first. Leading blank lines push
    * them toward the bottom of an `n`-line view: with `n` = 10 and 3 entries, 6 blank lines come
    * first.
    */
   String displayStack(int n) {
      // top stack description
		String str = "";
      for (int i = exec.AN[7]; i < exec.ENDSTACK; i += 4) {
         int v = mstack.get32(i);
         str = str + "\n$"+String2.cvHexString(i,4).toUpperCase()+": $"
         +String2.cvHexString(v,8).toUpperCase();
         --n;
      }
      String s = "";
      --n;
      while (n>0) {--n; s=s+"\n";}
		return s+str;
   }

	/**
	 * Dumps the first 160 bytes of data memory as 20 rows of 8 bytes: hex in 2-byte groups, then
	 * the characters. Values outside 32..127 are shown as `.`.
	 */
	public String displayData() {
		String str = "";
		for (int i = 0; i < 20; i++) {
			str = str + "$" + String2.cvHexString(mdata.adrMem + i * 8) + ":  ";
			for (int j = 0; j < 8; j += 2) {
				int v1 = mdata.get8(mdata.adrMem + i * 8 + j);
            int v2 = mdata.get8(mdata.adrMem + i * 8 + j + 1);
				String m1 = String2.cvHexString(v1, 2).toUpperCase();
            String m2 = String2.cvHexString(v2, 2).toUpperCase();
				str = str + m1 + m2 + " ";
			}
			for (int j = 0; j < 8; j++) {
				int v = mdata.get8(mdata.adrMem + i * 8 + j);
            if (v < 32 || v > 127) v = 46;
				str = str + (char)v;
			}
			str = str + "\n";
		}
		return str;
	}

	/**
	 * Decodes instruction after instruction from the code base until the next address reaches base
	 * + `codeSize`. The do-while always emits at least one line, even when `codeSize` is 0.
	 */
	String displayAllInstr() {
		String str = "";
		int adr0 = minstr.adrMem;
		int adr1 = adr0 + codeSize;
		int next = adr0;
		int pc = 0;
      do {
         pc = next;
         next = decod.next(pc);
         str = str + "$" + String2.cvHexString(pc,4) + ": " + desassembleInstr() + "\n";
      } while (next < adr1);
		return str;
	}

	/**
	 * Formats whatever the decoder decoded last. The size suffix depends on `decod.size`. Up to
	 * two operands follow; mode -1 marks an absent operand. The first operand is preceded by a
	 * space and the second by a comma.
	 */
	String desassembleInstr() {
		String instr;
		
		instr = decod.op;
		if (decod.size == Sdecodeur.BYTE)
			instr = instr + ".B";
		else
		if (decod.size == Sdecodeur.WORD)
			instr = instr + ".W";
		else
		if (decod.size == Sdecodeur.LONG)
			instr = instr + ".L";
		for (int i = 0; i < 2; i++) {
			int mode;
			int reg;
			int val;
			if (i == 0) {
				mode = decod.mode1;
				reg = decod.reg1;
				val = decod.val1;
			} else {
				mode = decod.mode2;
				reg = decod.reg2;
				val = decod.val2;
			}
			if (mode == -1)
				continue;
			String op = "";
			if (i == 0)
				op = instr + " ";
			else
				op = instr + ",";
			// Register modes lie between DN and ANDEPL. ETIQ prints a `*+` offset whose low 16
			// bits are sign-extended: `val` 0xFFFE prints `*+-2`, and 0x0010 prints `*+16`.
			if (mode >= Sdecodeur.DN && mode <= Sdecodeur.ANDEPL) {
				if (mode == Sdecodeur.DN)
					instr = op + "D" + Integer.toString(reg);
				else if (mode == Sdecodeur.AN)
					instr = op + "A" + Integer.toString(reg);
				else if (mode == Sdecodeur.ANIND)
					instr = op + "(A" + Integer.toString(reg) + ")";
				else if (mode == Sdecodeur.ANDECR)
					instr = op + "-(A" + Integer.toString(reg) + ")";
				else if (mode == Sdecodeur.ANINCR)
					instr = op + "(A" + Integer.toString(reg) + ")+";
				else if (mode == Sdecodeur.ANDEPL)
					instr = op + "$" + String2.cvHexString(val) + "(A" + Integer.toString(reg) + ")";
				else
					instr = op + "??";
			} else if (mode == Sdecodeur.ABS)
				instr = op + "$" + String2.cvHexString(val);
			else if (mode == Sdecodeur.ETIQ)
				instr = op + "*+" + (((val & 0x8000) == 0x8000) ? Integer.toString(val | 0xffff0000) : Integer.toString(val & 0xffff));
			else if (mode == Sdecodeur.IMM)
				// a zero shift/rotate count stands for 8
				if (val == 0
					&& (decod.op.compareTo("LSR") == 0
						|| decod.op.compareTo("LSL") == 0
						|| decod.op.compareTo("ASR") == 0
						|| decod.op.compareTo("ASL") == 0
						|| decod.op.compareTo("ROR") == 0
						|| decod.op.compareTo("ROL") == 0))
					instr = op + "#$" + String2.cvHexString(8);
				else
					instr = op + "#$" + String2.cvHexString(val);
			else
				instr = op + "??";
		}
		return instr;
	}

	/**
	 * Relies on the decoder still holding the instruction at `pcprev`, then decodes at PC, which
	 * changes the decoder state for later calls.
	 */
	String displayInstr() {
		String instr = "";
		if (exec.fin == 1) {
			instr = "FIN";
		} else {
			instr = instr + "$" + String2.cvHexString(pcprev,4) + ": " + desassembleInstr();
			decod.next(exec.PC);
			instr = instr + "\n$" + String2.cvHexString(exec.PC,4) + ": " + desassembleInstr();
			instr = instr + "\n";
		}
		return instr;
	}

	String displayNextInstr() {
		String instr = "";
		decod.next(exec.PC);
		instr = instr + "$" + String2.cvHexString(exec.PC, 4) + ": " + desassembleInstr();
		instr = instr + "\n";
		return instr;
	}

	/**
	 * Once either end flag is set, only reports that the file must be reloaded.
	 */
	public void goinstr() {
      if (conso.fin==1 || exec.fin == 1)
      {
         conso.out("fin de l\'exécution");
         conso.out("recharger le fichier");
         return;
      }
		pcprev = exec.PC;
		exec.PC = decod.next(exec.PC);
		exec.exec();
	}

	/**
	 * The RTS test comes after `exec`, so the RTS itself is executed before stopping.
	 */
	public void gosubr() {
      if (conso.fin==1 || exec.fin == 1)
      {
         conso.out("fin de l\'exécution");
         conso.out("recharger le fichier");
         return;
      }
		do {
			pcprev = exec.PC;
			exec.PC = decod.next(exec.PC);
			exec.exec();
			if (decod.op.compareTo("RTS") == 0)
				break;
		} while (exec.fin != 1 && conso.fin!=1);
	}

	/**
	 * Runs until the processor or the console sets its end flag.
	 */
	public void goprog() {
      if (conso.fin==1 || exec.fin == 1)
      {
         conso.out("fin de l\'exécution");
         conso.out("recharger le fichier");
         return;
      }
		do {
			pcprev = exec.PC;
			exec.PC = decod.next(exec.PC);
			exec.exec();
		} while (exec.fin != 1 && conso.fin!=1);
	}
}
