/*
 * Assembles decoded lines of a 68000-style assembly subset into a code area and an initialized
 * data area, resolves label references, and writes both areas to a file. coder is called once per
 * decoded line, with a flag that says whether the line belongs to code or data. It binds any label
 * to the current offset in tdsC or tdsD, then hands the mnemonic to a coderXXX method. That method
 * ORs bit fields into an opcode word, appends it with pushCode, and appends extension words
 * through coderArg. Each label operand adds an entry to tdsR with the offset of a zero placeholder
 * word, so lier must run after every line has been coded; save can then write the sizes and byte
 * areas.
 */
package sim68;

public class Amemory
{

 /**
  * Capacity of the code area in bytes, so at most 500 opcode or extension words fit.
  */
 static final int CODESIZE = 1000;
 static final int IDATASIZE = 200;
 static final int UDATASIZE = 100;


 String file;

 /**
  * Each element holds one byte of output; the high byte of an opcode or extension word comes
  * first, so readers mask with 0xFF.
  */
 char[] code;
 char[] idata;
 char[] udata;

 /**
  * The next free byte offset in code, which is also the value given to a code label defined on the
  * current line.
  */
 int codeSize;
 /**
  * The next free byte offset in idata; data labels take this value when they are defined.
  */
 int idataSize;
 int udataSize;


 /**
  * Relocation list: each entry pairs a referenced symbol name with the code offset of the
  * placeholder word that lier fills in.
  */
 public Atsym tdsR;
 /**
  * Code labels mapped to their byte offsets in code.
  */
 public Atsym tdsC;
 /**
  * Data labels mapped to their byte offsets in idata.
  */
 public Atsym tdsD;

 Amemory (String file)
 {
  // Replaces the last character of the source name with x, so prog.s is saved as prog.x; an empty
  // name makes substring throw.
  this.file = file.substring (0,file.length () - 1) + "x" ;

  code = new char [CODESIZE];
  idata = new char [IDATASIZE];
  udata = new char [UDATASIZE];

  codeSize = 0;
  idataSize = 0;
  udataSize = 0;

  tdsR = new Atsym ();
  tdsC = new Atsym ();
  tdsD = new Atsym ();
 }

 void displayCode ()
 {
  Aconsole.println ("CODE");
  for (int i = 0; i < codeSize; i ++)
	 {
	  // Prints each byte as two hex digits, a space after every second byte, and a line break
	  // after every 16 bytes, giving 8 words per line.
	  Aconsole.print (String2.cvHexString (code[i] & 0xFF, 2));
	  if ((i % 2) == 1)
		Aconsole.print (" ");
	  if ((i % 16) == 15)
		Aconsole.println ();
	 }
  Aconsole.println ();
 }

 void displayData ()
 {
  Aconsole.println ("DATA");
  for (int i = 0; i < idataSize; i ++)
	 {
	  Aconsole.print (String2.cvHexString (idata[i] & 0xFF, 2));
	  if ((i % 2) == 1)
		Aconsole.print (" ");
	  if ((i % 16) == 15)
		Aconsole.println ();
	 }
  Aconsole.println ();
 }

 void save ()
 {
  FicW w = new FicW (file);

  // Writes the code size as four values shifted by 24, 16, 8 and 0 bits, so the count goes out
  // highest part first; the data size follows in the same way, then the raw code bytes, then the
  // idata bytes.
  w.write (codeSize >> 24);
  w.write (codeSize >> 16);
  w.write (codeSize >> 8);
  w.write (codeSize);

  w.write (idataSize >> 24);
  w.write (idataSize >> 16);
  w.write (idataSize >> 8);
  w.write (idataSize);


  for (int i = 0; i < codeSize; i ++)
	 w.write (code[i]);

  for (int i = 0; i < idataSize; i ++)
	 w.write (idata[i]);


  w.close ();
 }

 int getCode (int pos)
 {
  // Rebuilds a big-endian word from two byte cells, masking each cell so that any bits above the
  // low 8 left there by setCode are dropped.
  return ((code[pos] & 0xFF) << 8) | (code[pos+1] & 0xFF);
 }

 void setCode (int mot,
			   int pos)
 {
  // Overwrites an already emitted word in place, high byte first; lier uses this to patch
  // placeholder words, and codeSize is not changed.
  code[pos] = (char) (mot >> 8);
  code[pos+1] = (char) mot;
 }

 void pushCode (int mot)
 {
  // When the word would pass CODESIZE, the overflow is reported and the word is not stored.
  if (codeSize + 2 > CODESIZE)
	 {
	  Aconsole.error ("erreur interne: zone de code pleine");
	  return;
	 }

  code [codeSize ++] = (char) (mot >> 8);
  code [codeSize ++] = (char) mot;
 }

 void pushData (int oct)
 {
  if (idataSize + 1 > IDATASIZE)
	 {
	  Aconsole.error ("erreur interne: zone de donnees pleine");
	  return;
	 }

  idata[idataSize++] = (char) oct;
 }

 /**
  * Any label is bound before its instruction is emitted, so it points at the first byte of that
  * instruction or datum.
  */
 void coder (Adecodeur d, boolean estCode)
 {
  if (estCode)
	 {
	  if (d.label.length () != 0)
		 {
		  // A duplicate label is reported, and the whole line is skipped, including its
		  // instruction.
		  if (tdsC.find (d.label) != -1)
			{
			 Aconsole.error (d.label + " symbole d\u00e9j\u00e0 d\u00e9fini");
			 return;
			}
		  tdsC.pushSym (d.label, codeSize);
		 }

	  // A line that carries only a label emits nothing.
	  if (d.op.length () == 0)
		 return;

	  if (d.op.compareTo ("BRA") == 0) coderBXX (d, 0x6000);
	  else if (d.op.compareTo ("BEQ") == 0) coderBXX (d, 0x6700);
	  else if (d.op.compareTo ("BNE") == 0) coderBXX (d, 0x6600);
	  else if (d.op.compareTo ("BGE") == 0) coderBXX (d, 0x6c00);
	  else if (d.op.compareTo ("BGT") == 0) coderBXX (d, 0x6e00);
	  else if (d.op.compareTo ("BLE") == 0) coderBXX (d, 0x6f00);
	  else if (d.op.compareTo ("BLT") == 0) coderBXX (d, 0x6d00);
	  else if (d.op.compareTo ("JSR") == 0) coderJMP (d, 0x4e80);
	  else if (d.op.compareTo ("JMP") == 0) coderJMP (d, 0x4ec0);
	  else if (d.op.compareTo ("LEA") == 0) coderLEA (d);
	  else if (d.op.compareTo ("MOVE") == 0) coderMOVE (d);
	  else if (d.op.compareTo ("RTS") == 0) coderRTS (d);
	  else if (d.op.compareTo ("ADD") == 0) coderADD (d);
	  else if (d.op.compareTo ("SUB") == 0) coderSUB (d);
	  else if (d.op.compareTo ("CMP") == 0) coderCMP (d);
	  else if (d.op.compareTo ("MULS") == 0) coderMULDIV (d, 0xC1C0);
	  else if (d.op.compareTo ("DIVS") == 0) coderMULDIV (d, 0x81C0);
	  else if (d.op.compareTo ("AND") == 0) coderAND (d);
	  else if (d.op.compareTo ("OR") == 0) coderOR (d);
	  else if (d.op.compareTo ("EOR") == 0) coderEOR (d);
	  else if (d.op.compareTo ("LSL") == 0) coderSHIFT (d, 0xE108);
	  else if (d.op.compareTo ("LSR") == 0) coderSHIFT (d, 0xE008);
	  else if (d.op.compareTo ("ASL") == 0) coderSHIFT (d, 0xE100);
	  else if (d.op.compareTo ("ASR") == 0) coderSHIFT (d, 0xE000);
	  else if (d.op.compareTo ("ROL") == 0) coderSHIFT (d, 0xE118);
	  else if (d.op.compareTo ("ROR") == 0) coderSHIFT (d, 0xE018);
	  else if (d.op.compareTo ("LINK") == 0) coderLINK (d, 0x4E50);
	  else if (d.op.compareTo ("UNLK") == 0) coderUNLK (d, 0x4E58);
	  else Aconsole.error ("codage: instruction inconnue");
	 }
  else
	 {
	  if (d.label.length () != 0)
		 {
		  if (tdsD.find (d.label) != -1)
			{
			 Aconsole.error (d.label + " symbole d\u00e9j\u00e0 d\u00e9fini");
			 return;
			}
		  tdsD.pushSym (d.label, idataSize);
		 }

	  if (d.op.length () == 0)
		 return;

	  if (d.op.compareTo ("DC") == 0) coderDC (d);
	  else if (d.op.compareTo ("DS") == 0) coderDS (d);
	  else if (d.op.compareTo ("ALIGN") == 0) coderALIGN (d);
	  else Aconsole.error ("codage: mauvaise donnee");
	 }
 }

 /**
  * Encodes the <ea>,Dn form. Size goes to bits 6-7 (0, 1 or 2), the destination register to bits
  * 9-11, and the source mode and register to bits 3-5 and 0-2. For example, ADD.W D1,D2 gives
  * 0xD000|64|(2<<9)|1 = 0xD441.
  */
 void coderADDSUBDNDEST (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 0;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 64;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 128;

  asmbase |= d.reg2 << 9;

  // A label source becomes mode 5 with register 5, and its offset comes from the relocation word
  // that coderArg appends.
  if (d.mode1.compareTo ("DN") == 0) asmbase |= 0 | d.reg1 << 0;
  else if (d.mode1.compareTo ("AN") == 0) asmbase |= 8 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode1.compareTo ("IMM") == 0) asmbase |= 56 | 4;
  else if (d.mode1.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else Aconsole.error ("ADD/SUB/CMP (mode source incorrect)");

  pushCode (asmbase);
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
 }

 /**
  * Encodes the Dn,<ea> direction. The size values 256, 320 and 384 set bit 8 on top of the size
  * bits, the data register is taken from operand 1, and the memory operand is taken from operand
  * 2.
  */
 void coderADDSUBDNSRCE (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 256;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 320;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 384;

  asmbase |= d.reg1 << 9;

  if (d.mode2.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode2.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else Aconsole.error ("ADD <ea>,DN (mode d'adressage incorrect)");

  pushCode (asmbase);
  coderArg (d.size, d.mode2, d.reg2, d.val2, d.vals2);
 }

 /**
  * Address-register destination: only LONG is accepted, written as 448 (7 in bits 6-8), with the
  * address register in bits 9-11.
  */
 void coderADDSUBA (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("LONG") == 0) asmbase |= 448;
  else Aconsole.error ("ADDA/SUBA (taille incorrecte)");

  asmbase |= d.reg2 << 9;

  if (d.mode1.compareTo ("DN") == 0) asmbase |= 0 | d.reg1 << 0;
  else if (d.mode1.compareTo ("AN") == 0) asmbase |= 8 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode1.compareTo ("IMM") == 0) asmbase |= 56 | 4;
  else if (d.mode1.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else Aconsole.error ("ADD (argument incorrect)");

  pushCode (asmbase);
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
 }

 /**
  * Immediate form: the opcode carries no register in bits 9-11, and the immediate extension words
  * come before the destination's extension words.
  */
 void coderADDSUBI (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 0;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 64;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 128;

  if (d.mode2.compareTo ("DN") == 0) asmbase |= 0 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode2.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else Aconsole.error ("ADDI (mode d'adressage incorrect)");

  pushCode (asmbase);
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
  coderArg (d.size, d.mode2, d.reg2, d.val2, d.vals2);
 }

 void coderADD (Adecodeur d)
 {
  // An address-register destination is checked first, and an immediate source into Dn is checked
  // before the general <ea>,Dn case, so ADD #n,Dn takes the immediate encoding.
  if (d.mode2.compareTo ("AN") == 0)
	 coderADDSUBA (d, 0xD000);

  else if ((d.mode1.compareTo ("IMM") == 0) && (d.mode2.compareTo ("DN") == 0))
	 coderADDSUBI (d, 0x0600);

  else if (d.mode2.compareTo ("DN") == 0)
	 coderADDSUBDNDEST (d, 0xD000);

  else if (d.mode1.compareTo ("DN") == 0)
	 coderADDSUBDNSRCE (d, 0xD000);

  else if (d.mode1.compareTo ("IMM") == 0)
	 coderADDSUBI (d, 0x0600);

  else
	 Aconsole.error ("ADD (codage)");
 }

 void coderSUB (Adecodeur d)
 {
  if (d.mode2.compareTo ("AN") == 0)
	 coderADDSUBA (d, 0x9000);

  else if ((d.mode1.compareTo ("IMM") == 0) && (d.mode2.compareTo ("DN") == 0))
	 coderADDSUBI (d, 0x0400);

  else if (d.mode2.compareTo ("DN") == 0)
	 coderADDSUBDNDEST (d, 0x9000);

  else if (d.mode1.compareTo ("DN") == 0)
	 coderADDSUBDNSRCE (d, 0x9000);

  else if (d.mode1.compareTo ("IMM") == 0)
	 coderADDSUBI (d, 0x0400);

  else
	 Aconsole.error ("ADD (codage)");
 }

 void coderCMP (Adecodeur d)
 {
  // Unlike ADD and SUB, a Dn destination is checked before an immediate source, so CMP #n,Dn goes
  // through the <ea>,Dn form with an immediate source mode; the immediate base is used only for
  // memory destinations.
  if (d.mode2.compareTo ("AN") == 0)
	 coderADDSUBA (d, 0xB000);

  else if (d.mode2.compareTo ("DN") == 0)
	 coderADDSUBDNDEST (d, 0xB000);

  else if (d.mode1.compareTo ("IMM") == 0)
	 coderADDSUBI (d, 0x0C00);

  else
	 Aconsole.error ("CMP (argument incorrect)");
 }

 /**
  * Accepts only .W with a Dn destination, and nothing is emitted on error. For example, MULS.W
  * D1,D3 gives 0xC1C0|(3<<9)|1 = 0xC7C1.
  */
 void coderMULDIV (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("WORD") != 0)
	 {
	  Aconsole.error ("MULS/DIVS: .W seule taille autoris\u00e9e\n");
	  return;
	 }

  if (d.mode2.compareTo ("DN") != 0)
	 {
	  Aconsole.error ("MULS/DIVS: Dn seule destination autoris\u00e9e\n");
	  return;
	 }

  asmbase |= d.reg2 << 9;

  if (d.mode1.compareTo ("DN") == 0)
	 asmbase |= d.reg1 << 0;

  else if (d.mode1.compareTo ("ANIND") == 0)
	 asmbase |= 16 | d.reg1 << 0;

  else if (d.mode1.compareTo ("ANINCR") == 0)
	 asmbase |= 24 | d.reg1 << 0;

  else if (d.mode1.compareTo ("ANDECR") == 0)
	 asmbase |= 32 | d.reg1 << 0;

  else if (d.mode1.compareTo ("ANDEPL") == 0)
	 asmbase |= 40 | d.reg1 << 0;

  else if (d.mode1.compareTo ("ABS") == 0)
	 asmbase |= 56 | 1;

  else if (d.mode1.compareTo ("IMM") == 0)
	 asmbase |= 56 | 4;

  else if (d.mode1.compareTo ("ETIQ") == 0)
	 asmbase |= 40 | 5;

  else
	 {
	  Aconsole.error ("MULS/DIVS: mode d'adressage incorrect");
	  return;
	 }

  pushCode (asmbase);
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
 }

 /**
  * Same layout as the ADD <ea>,Dn form, but an address-register source is not accepted, and a bad
  * mode returns before anything is emitted.
  */
 void coderANDORDNDEST (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 0;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 64;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 128;

  asmbase |= d.reg2 << 9;

  if (d.mode1.compareTo ("DN") == 0) asmbase |= 0 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode1.compareTo ("IMM") == 0) asmbase |= 56 | 4;
  else if (d.mode1.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else
	 {
	  Aconsole.error ("AND/OR <ea>,DN: mode d'adressage incorrect\n");
	  return;
	 }

  pushCode (asmbase);
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
 }

 void coderANDORDNSRCE (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 256;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 320;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 384;

  asmbase |= d.reg1 << 9;

  if (d.mode2.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode2.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else
	 {
	  Aconsole.error ("AND/OR DN,<ea>: mode d'adressage incorrect\n");
	  return;
	 }

  pushCode (asmbase);
  coderArg (d.size, d.mode2, d.reg2, d.val2, d.vals2);
 }

 /**
  * The immediate data words are appended first, then the destination's extension words, matching
  * the order in which the opcode's operands are read.
  */
 void coderANDORI (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 0;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 64;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 128;

  if (d.mode2.compareTo ("DN") == 0) asmbase |= 0 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg2 << 0;
  else if (d.mode2.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else if (d.mode2.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else
	 {
	  Aconsole.error ("AND/OR #data,<ea>: mode d'adressage incorrect\n");
	  return;
	 }

  pushCode (asmbase);

  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
  coderArg (d.size, d.mode2, d.reg2, d.val2, d.vals2);
 }

 void coderAND (Adecodeur d)
 {
  if (d.mode2.compareTo ("DN") == 0)
	 coderANDORDNDEST (d, 0xC000);

  else if (d.mode1.compareTo ("DN") == 0)
	 coderANDORDNSRCE (d, 0xC000);

  else if (d.mode1.compareTo ("IMM") == 0)
	 coderANDORI (d, 0x0200);

  else
	 Aconsole.error ("AND: mode non traite\n");
 }

 void coderOR (Adecodeur d)
 {
  if (d.mode2.compareTo ("DN") == 0)
	 coderANDORDNDEST (d, 0x8000);

  else if (d.mode1.compareTo ("DN") == 0)
	 coderANDORDNSRCE (d, 0x8000);

  else if (d.mode1.compareTo ("IMM") == 0)
	 coderANDORI (d, 0);

  else
	 Aconsole.error ("OR: mode non traite\n");
 }

 void coderEOR (Adecodeur d)
 {
  // EOR accepts only a Dn or immediate source; the Dn form reuses the Dn,<ea> encoder, where bit 8
  // is set on the 0xB000 base.
  if (d.mode1.compareTo ("DN") == 0)
	 coderANDORDNSRCE (d, 0xB000);

  else if (d.mode1.compareTo ("IMM") == 0)
	 coderANDORI (d, 0x0A00);

  else
	 Aconsole.error ("EOR: mode d'adressage incorrect\n");
 }

 void coderSHIFT (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 0;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 64;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 128;

  // Register count: bit 5 selects a count taken from a register, the count register goes to bits
  // 9-11, and the shifted register goes to bits 0-2.
  if ((d.mode1.compareTo ("DN") == 0) && (d.mode2.compareTo ("DN") == 0))
	 {
	  asmbase |= 32;
	  asmbase |= d.reg1 << 9;
	  asmbase |= d.reg2;
	  pushCode (asmbase);
	 }
  else if ((d.mode1.compareTo ("IMM") == 0) && (d.mode2.compareTo ("DN") == 0))
	 {
	  int val = d.val1;

	  // Immediate counts must be 1 to 8, and 8 is written as field value 0. For example, LSL.W
	  // #3,D2 gives 0xE108|64|(3<<9)|2 = 0xE74A. An out-of-range count is reported and also ends
	  // up as field 0.
	  if ((val <= 0) || (val > 8))
		 {
		  Aconsole.error ("AS/LS #data,Dn: valeur incorrecte (non comprise entre 1 et 8)\n");
		  val = 0;
		 }
	  if (val == 8) val = 0;

	  asmbase |= (val << 9);
	  asmbase |= d.reg2;
	  pushCode (asmbase);
	 }
  else if (d.mode2.length () == 0)
	 {
	  Aconsole.error ("AS/LS <ea>: le decalage 1 bit n'a pas ete implemente\n");
	  return;
	 }
  else
	 Aconsole.error ("mode d'adressage incorrect\n");
 }

 void coderBXX (Adecodeur d, int asmbase)
 {
  if (d.size.compareTo ("WORD") != 0)
	 {
	  Aconsole.error ("BXX (.W obligatoire)");
	  return;
	 }

  if (d.mode2.length () != 0)
	 {
	  Aconsole.error ("BXX (un argument en trop)");
	  return;
	 }

  if (d.mode1.compareTo ("ETIQ") != 0)
	 {
	  Aconsole.error ("BXX (etiquette obligatoire)");
	  return;
	 }

  // The displacement byte inside the opcode stays zero, and the relocation records the offset of
  // the following zero word. lier later writes there the label offset minus that word's offset: a
  // branch at 10 to a label at 4 gets 4-12 = -8.
  pushCode (asmbase);
  tdsR.pushSym (d.vals1, codeSize);
  pushCode (0);
 }

 void coderLINK (Adecodeur d, int asmbase)
 {
  if (d.mode1.compareTo ("AN") == 0)
	 {
	  // The address register goes in the low bits, followed by one word holding the immediate
	  // displacement from operand 2.
	  asmbase |= d.reg1;
	  pushCode (asmbase);
	  if (d.mode2.compareTo ("IMM") == 0)
		 pushCode (d.val2);
	  else Aconsole.error ("LINK An,#data: #data non present\n");
	 }
  else
	 Aconsole.error ("LINK An,#data: mode d'adressage incorrect\n");
 }

 void coderUNLK (Adecodeur d, int asmbase)
 {
  if (d.mode1.compareTo ("AN") == 0)
	 {
	  asmbase |= d.reg1;
	  pushCode (asmbase);
	 }
  else Aconsole.error ("UNLK An: mode d'adressage incorrect\n");
 }

 void coderDC (Adecodeur d)
 {
  int val = 0;

  if (d.mode1.compareTo ("ABS") == 0)
	 val = d.val1;
  else if (d.mode1.compareTo ("STRING") == 0)
	 {
	  // Strings are allowed only with .B; for .W or .L the error is reported and val stays 0, so a
	  // zero word or long is emitted.
	  if (d.size.compareTo ("BYTE") != 0)
		 Aconsole.error ("DC.W et DC.L interdit pour definir une chaine");
	 }
  else Aconsole.error ("DC (argument incorrect)");

  if (d.mode2.length () != 0)
	 Aconsole.error ("trop d'arguments dans un DC");

  if (d.size.compareTo ("BYTE") == 0) {
    if (d.mode1.compareTo ("STRING") == 0) 
		{
	      String s = d.vals1; 
	      int i;
	      // Bytes are written as character, character, then a zero terminator, with an extra zero
	      // when the length is even so that the total stays even: "ab" takes 4 bytes and "abc"
	      // also takes 4.
	      for (i = 0; i < s.length (); i ++)
	    	  pushData (s.charAt (i));
	      pushData (0);
	      if ((i & 1) == 0)
	    	  pushData (0); 
		} 
    else
	pushData (val);
  }
  else if (d.size.compareTo ("WORD") == 0) {
	 pushData (val >> 8);
	 pushData (val);
   }
  else if (d.size.compareTo ("LONG") == 0) {
	 pushData (val >> 24);
	 pushData (val >> 16);
	 pushData (val >> 8);
	 pushData (val);
   }
 }

 void coderALIGN (Adecodeur d)
 {
  if ((d.mode1.length () == 0) && (d.mode2.length () == 0))
	 {
	  // Pads idata with one zero byte when its size is odd, so the next datum starts on a word
	  // boundary.
	  if ((idataSize & 1) == 1)
		 pushData (0);
	 }
  else Aconsole.error ("ALIGN n'a pas d'arguments");
 }

 void coderDS (Adecodeur d)
 {
  // val ends up as the number of bytes to reserve, and oct is the fill byte, which depends on the
  // element size.
  int val = 0;
  int oct = 17;

  if (d.mode1.compareTo ("ABS") == 0)
	 val = d.val1;
  else Aconsole.error ("DS (il faut un entier)");

  if (d.mode2.length () != 0)
	 Aconsole.error ("DS (trop d'arguments)");

  if (d.size.compareTo ("WORD") == 0) {
	 val *= 2;
	 oct = 34;
  }
  else if (d.size.compareTo ("LONG") == 0) {
	 val *= 4;
	 oct = 68;
  }

  // An odd byte count is rounded up to keep idata even, so DS.B 3 reserves 4 bytes, while DS.W 3
  // reserves 6.
  if ((val & 1) == 1)
	 {
	  val ++;
	 }

  for (int i = 0; i < val; i ++)
	 pushData (oct);
 }

 void coderJMP (Adecodeur d, int asmbase)
 {
  if (d.mode2.length () != 0)
	 Aconsole.error ("Jxx n'a qu'un argument");

  if (d.mode1.compareTo ("ANIND") == 0)
	 {
	  asmbase |= 16 | d.reg1 << 0;
	  pushCode (asmbase);
	 }
  else if (d.mode1.compareTo ("ABS") == 0)
	 {
	  // Absolute target: mode 7, register 1, followed by the 32-bit address as its high word and
	  // then its low word.
	  asmbase |= 56 | 1;
	  pushCode (asmbase);
	  int mot = d.val1;
	  pushCode (mot >> 16);
	  pushCode (mot);
	 }
  else if (d.mode1.compareTo ("ETIQ") == 0)
	 {
	  // Label target: mode 7, register 2 with one relocated word. For a code label, lier stores
	  // the label offset minus the word's offset.
	  asmbase |= 56|(2);
	  pushCode (asmbase);
	  tdsR.pushSym (d.vals1, codeSize);
	  pushCode (0);
	 }
  else
	 Aconsole.error ("JMP: forme incorrecte");
 }

 void coderLEA (Adecodeur d)
 {
  int asmbase = 0x41C0;
  if (d.size.compareTo ("WORD") == 0)
	 asmbase = 0x41C0;
  else
	 {
	  Aconsole.error ("LEA (taille incorrecte)");
	  return;
	 }

  if (d.mode2.compareTo ("AN") != 0)
	 {
	  Aconsole.error ("LEA (il faut un registre d'adresse en destination)");
	  return;
	 }
  if (d.mode1.compareTo ("ETIQ") != 0)
	 {
	  Aconsole.error ("LEA (il faut une etiquette en source)");
	  return;
	 }

  // The label source is encoded as mode 5, register 5, with the address register in bits 9-11. For
  // A0 this gives 0x41ED, the pattern lier looks for to switch a code label to PC-relative form.
  asmbase |= 40 | 5;
  asmbase |= (d.reg2 << 9);

  pushCode (asmbase);
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
 }

 void coderMOVE (Adecodeur d)
 {
  int asmbase = 0;

  // MOVE puts its size in bits 12-13, using 1 for byte, 3 for word and 2 for long.
  if (d.size.compareTo ("BYTE") == 0) asmbase |= 0x1000;
  else if (d.size.compareTo ("WORD") == 0) asmbase |= 0x3000;
  else if (d.size.compareTo ("LONG") == 0) asmbase |= 0x2000;

  if (d.mode1.compareTo ("DN") == 0) asmbase |= 0 | d.reg1 << 0;
  else if (d.mode1.compareTo ("AN") == 0) asmbase |= 8 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANIND") == 0) asmbase |= 16 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANINCR") == 0) asmbase |= 24 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDECR") == 0) asmbase |= 32 | d.reg1 << 0;
  else if (d.mode1.compareTo ("ANDEPL") == 0) asmbase |= 40 | d.reg1 << 0;
  else if (d.mode1.compareTo ("IMM") == 0) asmbase |= 56 | 4;
  else if (d.mode1.compareTo ("ETIQ") == 0) asmbase |= 40 | 5;
  else if (d.mode1.compareTo ("ABS") == 0) asmbase |= 56 | 1;
  else Aconsole.error ("MOVE (argument source incorrect)");

  // The destination field is mirrored, with the register in bits 9-11 and the mode in bits 6-8. A
  // label destination gives 320|2560, which is mode 5 with register 5, and ABS gives 448|512,
  // which is mode 7 with register 1.
  if (d.mode2.compareTo ("DN") == 0) asmbase |= 0 | d.reg2 << 9;
  else if (d.mode2.compareTo ("AN") == 0) asmbase |= 64 | d.reg2 << 9;
  else if (d.mode2.compareTo ("ANIND") == 0) asmbase |= 128 | d.reg2 << 9;
  else if (d.mode2.compareTo ("ANINCR") == 0) asmbase |= 192 | d.reg2 << 9;
  else if (d.mode2.compareTo ("ANDECR") == 0) asmbase |= 256 | d.reg2 << 9;
  else if (d.mode2.compareTo ("ANDEPL") == 0) asmbase |= 320 | d.reg2 << 9;
  else if (d.mode2.compareTo ("ETIQ") == 0) asmbase |= 320 | 2560;
  else if (d.mode2.compareTo ("ABS") == 0) asmbase |= 448 | 512;
  else Aconsole.error ("MOVE (destination incorrecte)");

  pushCode (asmbase);
  // Source extension words must come before destination words, because each label relocation
  // records codeSize at the moment it is appended.
  coderArg (d.size, d.mode1, d.reg1, d.val1, d.vals1);
  coderArg (d.size, d.mode2, d.reg2, d.val2, d.vals2);
 }

 void coderRTS (Adecodeur d)
 {
  if ((d.mode1.length () != 0) || (d.mode2.length () != 0))
	 Aconsole.error ("codage: RTS n'a pas d'arguments");
  // The opcode is emitted even after a stray-argument error is reported.
  pushCode (0x4E75);
 }

 /**
  * Appends the extension words for one operand: one displacement word for ANDEPL, two words (high
  * then low) for ABS, and one word for IMM, or two for LONG. For example, MOVE.L #0x12345 yields
  * 0x0001 then 0x2345. Register modes add nothing.
  */
 void coderArg (String size, String mode, int reg, int val, String vals)
 {
  if (mode.compareTo ("ANDEPL") == 0)
	 pushCode (val);
  else if (mode.compareTo ("ABS") == 0)
	 {
	  pushCode (val >> 16);
	  pushCode (val);
	 }
  else if (mode.compareTo ("IMM") == 0)
	 {
	  if (size.compareTo ("LONG") == 0) pushCode (val >> 16);
	  pushCode (val);
	 }
  else if (mode.compareTo ("ETIQ") == 0)
	 {
	  // Records where the placeholder will sit before pushing it, so the stored offset is exactly
	  // that word's position.
	  tdsR.pushSym (vals, codeSize);
	  pushCode (0);
	 }
 }

 void lier ()
 {
  for (int i = 0; i < tdsR.size; i ++)
	 {
	  String s = tdsR.sym[i];
	  // Code labels are searched first, so a name defined in both tables resolves as a code label.
	  int n = tdsC.find (s);
	  if (n >= 0)
		 {
		  // Code labels get a displacement relative to the patched word; data labels, in the other
		  // branch, get their plain offset in idata.
		  setCode (tdsC.val[n] - tdsR.val[i], tdsR.val[i]);

		  // LEA on a code label: switch to PC-relative addressing
		  int mot = getCode (tdsR.val[i] - 2);
		  // The mask ignores the destination register bits 9-11, so LEA into any address register
		  // matches. For example, 0x43ED (A1) becomes (0x43ED & 0xFFC0) | 0x3A = 0x43FA.
		  if ((mot & 0xF1FF) == 0x41ED)
			 {
			  mot = (mot & 0xFFC0) | 0x38 | 2;
			  setCode (mot, tdsR.val[i] - 2);
			 }
		 }
	  else
		 {
		  n = tdsD.find (s);
		  // A name found in neither table is reported, and its placeholder stays zero.
		  if (n >= 0)
			 setCode (tdsD.val[n], tdsR.val[i]);
		  else
			 Aconsole.error ("\u00e9dition des liens (" + s + " symbole non trouv\u00e9)");
		 }
	 }

 }
}
