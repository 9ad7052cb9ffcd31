/*
 * Decodes one 68000 instruction at a time from Smemory into public result fields: op, size, and
 * two operands that each have a mode, a register and a value. next reads the opcode word, resets
 * op, size and both modes, and dispatches on bit masks to one decoder per instruction family. Each
 * decoder extracts the mode and register bit fields and calls decoderArg1 or decoderArg2 to
 * consume extension words, then returns the address just past the instruction. Some unsupported
 * encodings print through Sconsole and exit, while opcodes that match no mask leave op as INCONNU.
 */
package sim68;

public class Sdecodeur {
	// ces 2 attributs servent d'entree :
	Sconsole conso;
	Smemory minstr;

	// ces 8 autres attributs servent de resultat :
	public String op; // INCONNU, RTS, MOVE, BRA/BEQ/BNE/BGE/BGT/BLE/BLT, JMP, JSR, LINK, UNLK, LEA, LSL, LSR, ASL, ASR, ROL, ROR, MULS, DIVS, ADD, SUB, AND, OR, EOR, CMP.
	public int size; // BYTE, WORD, LONG ou -1
	public int mode1; // DN, AN, ANIND, ANINCR, ANDECR, ANDEPL, ABS, ETIQ, IMM
	public int reg1;  // 0..7
	public int val1; // CONST, ARGIND
	public int mode2; // DN, AN, ANIND, ANINCR, ANDECR, ANDEPL, ABS, ETIQ, IMM
	public int reg2;  // 0..7
	public int val2;  // CONST, ARGIND

	static final int BYTE = 0;
	static final int WORD = 1;
	static final int LONG = 2;
	static final int DN = 0, AN = 1, ANIND = 2, ANINCR = 3, ANDECR = 4, ANDEPL = 5, ABS = 6, ETIQ = 7, IMM = 8;

	Sdecodeur(Smemory mm, Sconsole cc) { conso = cc; minstr = mm; }

	/**
	 * Raw mode 7 is split by the register field and rewritten to ABS, ETIQ or IMM. Each extension
	 * word adds 2 to pc. The IMM length depends on size, so size must be set before this call.
	 * Example: mode 7, reg 4 with size LONG reads 0x0001 then 0x2345, which gives val1 0x00012345
	 * and pc+4. With reg 2, the word 0xFFFE is sign extended to 0xFFFFFFFE.
	 */
	int decoderArg1 (int pc) // lit les mots d'extension de l'operande 1
	{
		if (mode1 == ANDEPL)
		{
			val1 = minstr.get16(pc);
			pc += 2;
		}
		else if ((mode1 == 7) && (reg1 == 1))
		{
			mode1 = ABS; // adresse absolue longue
			val1 = minstr.get16(pc); pc += 2;
			val1 <<= 16;
			val1 |= minstr.get16(pc); pc += 2;
		}
		else if ((mode1 == 7) && (reg1 == 2))
		{
			mode1 = ETIQ; // cas particulier inutile
			val1 = minstr.get16(pc); pc += 2;
			if ((val1&0x8000)==0x8000) val1 |= 0xFFFF0000;
		}
		else if ((mode1 == 7) && (reg1 == 4))
		{
			mode1 = IMM; // valeur immediate
			val1 = minstr.get16(pc); pc += 2;
			if (size==LONG) { val1 <<= 16; val1 |= minstr.get16(pc); pc += 2; }
		}
		return pc;
	}

	/**
	 * Same rules as decoderArg1, for operand 2. Callers run it after decoderArg1 because the
	 * source's extension words come first in memory.
	 */
	int decoderArg2 (int pc) // lit les mots d'extension de l'operande 2
	{
		if (mode2 == ANDEPL)
		{
			val2 = minstr.get16(pc);
			pc += 2;
		}
		else if ((mode2 == 7) && (reg2 == 1))
		{
			mode2 = ABS; // adresse absolue longue
			val2 = minstr.get16(pc); pc += 2;
			val2 <<= 16;
			val2 |= minstr.get16(pc); pc += 2;
		}
		else if ((mode2 == 7) && (reg2 == 2))
		{
			mode2 = ETIQ; // cas particulier inutile
			val2 = minstr.get16(pc); pc += 2;
			if ((val2&0x8000)==0x8000) val2 |= 0xFFFF0000;
		}
		else if ((mode2 == 7) && (reg2 == 4))
		{
			mode2 = IMM; // valeur immediate
			val2 = minstr.get16(pc); pc += 2;
			if (size==LONG) { val2 <<= 16; val2 |= minstr.get16(pc); pc += 2; }
		}
		return pc;
	}

	int decodeRTS(int pc)
	{
		// RTS has no operands or extension words, so pc comes back unchanged.
		op = "RTS"; size = -1; mode1 = -1; reg1 = -1; mode2 = -1; reg2 = -1;
		return pc;
	}

	/**
	 * next only routes opcodes with a zero low byte here, so the displacement is always the
	 * following 16-bit word. Example: 0x6700 gives BEQ.
	 */
	int decodeBXX(int ope, int pc)
	{
		if (ope==0x6000) op = "BRA"; else
		if (ope==0x6700) op = "BEQ"; else
		if (ope==0x6600) op = "BNE"; else
		if (ope==0x6C00) op = "BGE"; else
		if (ope==0x6E00) op = "BGT"; else
		if (ope==0x6F00) op = "BLE"; else
		if (ope==0x6D00) op = "BLT"; else
		{ conso.out("instruction Bxx non reconnue (%lx)\n"+ope); conso.exit(); }
		size = WORD;
		mode1 = ETIQ; reg1 = -1; val1 = minstr.get16(pc); pc +=2;
		mode2 = -1; reg2 = -1;
		return pc;
	}

	int decoderJXX(String o, int code, int pc)
	{
		op = o; size = -1;
		// Effective address mode is in bits 5-3 and register in bits 2-0. Example: 0x4EB9 gives
		// mode 7, reg 1, an absolute long address using 4 extension bytes.
		mode1 = (code>>3); mode1 &= 7; reg1 = (code>>0); reg1 &= 7;
		pc = decoderArg1(pc);
		mode2=-1; reg2=-1;
		return pc;
	}

	int decodeMOVE(int ope, int pc)
	{
		op = "MOVE"; // note MOVEA (mode2=AN) est en fait traite comme MOVE
		// MOVE encodes its size in bits 13-12 as 1 for byte, 3 for word and 2 for long.
		if      ((ope&0x3000)==0x1000) size = BYTE;
		else if ((ope&0x3000)==0x3000) size = WORD;
		else if ((ope&0x3000)==0x2000) size = LONG;
		mode1 = (ope>>3); mode1 &= 7;
		reg1  = (ope>>0); reg1  &= 7;
		pc = decoderArg1(pc);
		// The destination fields are swapped compared with the source: mode in bits 8-6, register
		// in bits 11-9. Example: 0x3200 is move.w d0,d1.
		mode2 = (ope>>6); mode2 &= 7;
		reg2  = (ope>>9); reg2  &= 7;
		pc = decoderArg2(pc);
		return pc;
	}

	int decodeLEA(int ope, int pc)
	{
		op = "LEA"; size = -1;
		mode1 = (ope>>3); mode1 &= 7;
		reg1 = (ope>>0); reg1 &= 7;
		pc = decoderArg1(pc);
		// The destination is always the address register in bits 11-9.
		mode2 = AN;
		reg2 = (ope>>9); reg2 &= 7;
		return pc;
	}

	int decodeMULDIV(int ope, int code, int pc)
	{
		if (code==0xC1C0) op="MULS"; else if (code==0x81C0) op="DIVS";
		size = WORD;
		// The result goes to the data register in bits 11-9, and the source is the effective
		// address.
		mode2 = DN;
		reg2 = (ope>>9); reg2 &= 7;
		mode1 = (ope>>3); mode1 &= 7;
		reg1 = (ope>>0); reg1 &= 7;
		pc=decoderArg1(pc);
		return pc;
	}

	int decodeADDSUBANDOR(int ope, int code, int pc)
	{
		if (code==0xD000) op="ADD"; else if (code==0x9000) op="SUB"; else if (code==0xC000) op="AND"; else if (code==0x8000) op="OR"; else if (code==0xB000) op="CMP";
		mode1 = -1; mode2  = -1; int decode1 = 0;
		// CAS PARTICULIER !!! EOR au lieu de CMP !!!
		if       (code==0xB100) { op="EOR"; size=BYTE; mode1=DN; decode1=1; }
		else if  (code==0xB140) { op="EOR"; size=WORD; mode1=DN; decode1=1; }
		else if  (code==0xB180) { op="EOR"; size=LONG; mode1=DN; decode1=1; }
		// fin cas particulier !!!
		if (decode1==0)
		{
		    // Opmodes 0-2 in bits 8-6 mean <ea> into Dn, and 4-6 mean Dn into <ea>. Example:
		    // 0xD041 has opmode 1, giving add.w d1,d0.
		    if ((ope&0x01C0)==0x0000) { size=BYTE; mode2=DN; }
		    else if ((ope&0x01C0)==0x0040) { size=WORD; mode2=DN; }
		    else if ((ope&0x01C0)==0x0080) { size=LONG; mode2=DN; }
		    else if ((ope&0x01C0)==0x0100) { size=BYTE; mode1=DN; }
		    else if ((ope&0x01C0)==0x0140) { size=WORD; mode1=DN; }
		    else if ((ope&0x01C0)==0x0180) { size=LONG; mode1=DN; }
		    else { conso.out("erreur a l'execution ADD SUB AND OR CMP (1)\n"); conso.exit(); }
		}
		// The data register is always in bits 11-9. Only the other operand takes the effective
		// address fields and extension words.
		if (mode2==DN)
		{
			reg2 = (ope>>9); reg2 &= 7;
			mode1 = (ope>>3); mode1 &= 7;
			reg1 = (ope>>0); reg1 &= 7;
			pc=decoderArg1(pc);
		}
		else if (mode1==DN)
		{
			reg1 = (ope>>9); reg1 &= 7;
			mode2=(ope>>3); mode2 &= 7;
			reg2=(ope>>0); reg2 &= 7;
			pc=decoderArg2(pc);
		}
		else { conso.out("erreur a l'execution ADD SUB AND OR CMP (2)\n"); conso.exit(); }
		return pc;
	}

	int decodeADDSUBA(int ope, int code, int pc)
	{
		if (code==0xD000) op="ADD"; else if (code==0x9000) op="SUB"; else if (code==0xB000) op="CMP";
		mode1 = -1; mode2  = -1;
		// Only opmode 7 (long) is accepted. The opmode 3 form that next also routes here goes to
		// the error exit.
		if ((ope&0x01C0)==0x01C0) { size=LONG; mode2=AN; }
		else { conso.out("erreur a l'execution ADDA SUBA CMPA (1)\n"); conso.exit(); }
		reg2 = (ope>>9); reg2 &= 7;
		mode1 = (ope>>3); mode1 &= 7;
		reg1 = (ope>>0); reg1 &= 7;
		pc=decoderArg1(pc);
		return pc;
	}

	int decodeADDSUBANDORI(int ope, int code, int pc)
	{
		if      (code==0x0600) op="ADD";
		else if (code==0x0400) op="SUB";
		else if (code==0x0200) op="AND";
		else if (code==0x0000) op="OR";
		else if (code==0x0C00) op="CMP";
		else if (code==0x0A00) op="EOR";
		if ((ope&0x00C0)==0x0000) size=BYTE;
		else if ((ope&0x00C0)==0x0040) size=WORD;
		else if ((ope&0x00C0)==0x0080) size=LONG;
		else { conso.out("erreur a l'execution ADDI/SUBI/CMPI/ANDI/ORI/EOR1 (3)\n"); conso.exit(); }
		// Setting the source to raw mode 7, reg 4 makes decoderArg1 read the immediate with the
		// size just decoded. Example: 0x0640 is addi.w #imm,d0 with one immediate word.
		mode1 = 7; reg1 = 4; pc = decoderArg1(pc); // mode 7 / reg 4 : immediat
		mode2 = (ope>>3); mode2 &= 7;
		reg2 = (ope>>0); reg2 &= 7;
		pc = decoderArg2(pc);
		return pc;
	}

	int decodeSHIFT(int ope, int code, int pc)
	{
		if (code==0xE108) op="LSL"; else if (code==0xE008) op="LSR";
		else if (code==0xE100) op="ASL"; else if (code==0xE000) op="ASR";
		else if (code==0xE118) op="ROL"; else if (code==0xE018) op="ROR";
		if ((ope&0x00C0)==0x0000) size=BYTE;
		else if ((ope&0x00C0)==0x0040) size=WORD;
		else if ((ope&0x00C0)==0x0080) size=LONG;
		else { conso.out("erreur a l'execution LSx, ASx, ROx (1)\n"); conso.exit(); }
		// Register forms only, with no extension words, so pc is unchanged. Bits 11-9 hold either
		// the count register or a constant from 0 to 7. Example: 0xE348 is lsl.w #1,d0.
		if ((ope&0x0020)==0x0020) { mode1 = DN; reg1 = (ope>>9); reg1 &= 7; } // decalage par (reg1) !
		else { mode1 = IMM; val1 = (ope>>9); val1 &= 7; } // decalage par une constante
		mode2 = DN; reg2 = (ope&0x0007); // reg de la donnee a decaler
		return pc;
	}

	int decoderLINK(int ope, int pc)
	{
		op = "LINK"; size = WORD;
		mode1 = AN; reg1 = (ope&0x0007);
		// With size WORD, decoderArg2 reads the displacement as a single immediate word.
		mode2 = 7; reg2 = 4; pc = decoderArg2(pc); // deplacement lu comme un immediat
		return pc;
	}

	int decoderUNLK(int ope, int pc)
	{
		op = "UNLK"; size = WORD;
		mode1 = AN; reg1 = (ope&0x0007);
		return pc;
	}

	public int next(int pc) // decode l'instruction situee a pc et retourne le pc suivant.
	{
		int ope = minstr.get16(pc); pc += 2;
		op="INCONNU"; size=-1; mode1 = -1; mode2 = -1;
		     // Order matters because the masks overlap. Exact and narrow patterns come before the
		     // 0xF000 family tests, since MULS, DIVS and the address-register forms share those
		     // top nibbles. The broad MOVE test comes last so that the immediate operations in
		     // 0x0xxx match first.
		     if (ope==0x4e75)          { pc = decodeRTS(pc); }
		else if ((ope&0xf0ff)==0x6000) { pc = decodeBXX(ope,pc); }
		else if ((ope&0xFFC0)==0x4EC0) { pc = decoderJXX("JMP",ope,pc); }
		else if ((ope&0xFFC0)==0x4E80) { pc = decoderJXX("JSR",ope,pc); }
		else if ((ope&0xFFF8)==0x4E50) { pc = decoderLINK(ope,pc); }
		else if ((ope&0xFFF8)==0x4E58) { pc = decoderUNLK(ope,pc); }
		else if ((ope&0xF1C0)==0x41C0) { pc = decodeLEA(ope,pc); }

		// shift
		else if ((ope&0xF118)==0xE108) { pc = decodeSHIFT(ope,0xE108,pc); }
		else if ((ope&0xF118)==0xE008) { pc = decodeSHIFT(ope,0xE008,pc); }
		else if ((ope&0xF118)==0xE100) { pc = decodeSHIFT(ope,0xE100,pc); }
		else if ((ope&0xF118)==0xE000) { pc = decodeSHIFT(ope,0xE000,pc); }
		else if ((ope&0xF118)==0xE118) { pc = decodeSHIFT(ope,0xE118,pc); }
		else if ((ope&0xF118)==0xE018) { pc = decodeSHIFT(ope,0xE018,pc); }

		// muls, divs
		else if ((ope&0xF1C0)==0xC1C0) { pc = decodeMULDIV(ope,0xC1C0,pc); }
		else if ((ope&0xF1C0)==0x81C0) { pc = decodeMULDIV(ope,0x81C0,pc); }

		// add/sub/cmp avec a.x
		else if ((ope&0xF0C0)==0xD0C0) { pc = decodeADDSUBA(ope,0xD000,pc); }
		else if ((ope&0xF0C0)==0x90C0) { pc = decodeADDSUBA(ope,0x9000,pc); }
		else if ((ope&0xF0C0)==0xB0C0) { pc = decodeADDSUBA(ope,0xB000,pc); }

		// add/sub/and/or/cmp jamais avec a.x
		else if ((ope&0xF000)==0xD000) { pc = decodeADDSUBANDOR(ope,0xD000,pc); }
		else if ((ope&0xF000)==0x9000) { pc = decodeADDSUBANDOR(ope,0x9000,pc); }
		else if ((ope&0xF000)==0xC000) { pc = decodeADDSUBANDOR(ope,0xC000,pc); }
		else if ((ope&0xF000)==0x8000) { pc = decodeADDSUBANDOR(ope,0x8000,pc); }
		else if ((ope&0xF100)==0xB000) { pc = decodeADDSUBANDOR(ope,0xB000,pc); }
		else if ((ope&0xF100)==0xB100) { pc = decodeADDSUBANDOR(ope,ope&0xF1C0,pc); } // eor dn,<ea>

		// add/sub/and/or/cmp/eor i
		else if ((ope&0xFF00)==0x0600) { pc = decodeADDSUBANDORI(ope,0x0600,pc); } // addi
		else if ((ope&0xFF00)==0x0400) { pc = decodeADDSUBANDORI(ope,0x0400,pc); } // subi
		else if ((ope&0xFF00)==0x0200) { pc = decodeADDSUBANDORI(ope,0x0200,pc); } // andi
		else if ((ope&0xFF00)==0x0000) { pc = decodeADDSUBANDORI(ope,0x0000,pc); } // ori
		else if ((ope&0xFF00)==0x0C00) { pc = decodeADDSUBANDORI(ope,0x0C00,pc); } // cmpi
		else if ((ope&0xFF00)==0x0A00) { pc = decodeADDSUBANDORI(ope,0x0A00,pc); } // eori

		else if ((ope&0xC000)==0x0000) { pc = decodeMOVE(ope,pc); } // move ou movea

		return pc;
	}
}
