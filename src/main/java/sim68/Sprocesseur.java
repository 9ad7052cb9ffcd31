package sim68;

public class Sprocesseur {
   public int PC = 0;      // program counter
   public int AN[];
   public int DN[];
   public int SRC,SRX,SRV,SRZ,SRN;  //status register
   public int ENDSTACK;              // fin de la stack en memoire

   int isShift = 0;      // flag indiquant que l'instruction en cours est LSL, LSR, ASL, ASR, ROL ou ROR
   Sconsole  conso;     // console
   Smemory mdata;      // memoire donnees
   Smemory minstr;     // memoire instructions
   Smemory mstack;     // pile
   Sdecodeur decod;     // decodeur

   /**
    * Set to 1 by RTS at the end of the stack or by a memory access outside data and stack memory.
    */
   public int fin = 0;       // simulation en cours si 0
   
   // constructeur du processeur
   Sprocesseur(Smemory minstr,Smemory mdata,Smemory mstack,Sdecodeur decod,Sconsole conso) {
      this.conso=conso;
      this.minstr   = minstr;
      this.mdata    = mdata;
      this.mstack   = mstack;
      this.decod    = decod;
      AN = new int[8];     // creation adresses
      DN = new int[8];     // creation donnees
      fin = 0;
   }

   // decrementations registre d'adresses indirect + pre decrementation
   // (il faut le faire avant getArg et setArg
   void decrAN(int operand) {
      if ((operand==0) && (decod.mode1==Sdecodeur.ANDECR)) {
         if (decod.size==Sdecodeur.BYTE) {
            AN[decod.reg1]-=1;
         } else if (decod.size==Sdecodeur.WORD) {
            AN[decod.reg1]-=2;
         } else if (decod.size==Sdecodeur.LONG) {
            AN[decod.reg1]-=4;
         }
      } else if ((operand==1) && (decod.mode2==Sdecodeur.ANDECR)) {
         if (decod.size==Sdecodeur.BYTE) {
            AN[decod.reg2]-=1;
         } else if (decod.size==Sdecodeur.WORD) {
            AN[decod.reg2]-=2;
         } else if (decod.size==Sdecodeur.LONG) {
            AN[decod.reg2]-=4;
         }
      }
   }

   // incrementations registre d'adresses indirect + post incrementation
   // (il faut le faire apres getArg et setArg)
   void incrAN(int operand) {
      if ((operand==0) && (decod.mode1==Sdecodeur.ANINCR)) {
         if (decod.size==Sdecodeur.BYTE) {
            AN[decod.reg1]+=1;
         } else if (decod.size==Sdecodeur.WORD) {
            AN[decod.reg1]+=2;
         } else if (decod.size==Sdecodeur.LONG) {
            AN[decod.reg1]+=4;
         }
      } else if ((operand==1) && (decod.mode2==Sdecodeur.ANINCR)) {
         if (decod.size==Sdecodeur.BYTE) {
            AN[decod.reg2]+=1;
         } else if (decod.size==Sdecodeur.WORD) {
            AN[decod.reg2]+=2;
         } else if (decod.size==Sdecodeur.LONG) {
            AN[decod.reg2]+=4;
         }
      }
   }

   // retourne la valeur d'un argument
   // operand = 0 ou 1 selon l'argument SOURCE ou DESTINATION
   int getArg(int operand) {
      int ad,mode,reg,val,res=0;
      // recuperation operandes decodees
      if (operand == 0) {
         mode = decod.mode1;
         reg  = decod.reg1;
         val  = decod.val1;
      } else {
         mode = decod.mode2;
         reg  = decod.reg2;
         val  = decod.val2;
      }
      if (mode==Sdecodeur.DN) {
         res = DN[reg];
      } else if (mode==Sdecodeur.AN) {
         res = AN[reg];
      } else if ((mode==Sdecodeur.ANIND) || (mode==Sdecodeur.ANDECR) || (mode==Sdecodeur.ANINCR) || (mode==Sdecodeur.ANDEPL)) {
         ad = AN[reg];     // (An)
         if (mode==Sdecodeur.ANDEPL) {
             // mode d(An) -> On rajoute la valeur au registre
            if ((val&0x8000)==0x8000) {  // negatif ?
               val |= 0xffff0000;
            }
            ad=ad+val;
         }
         // Data memory is tried first, then the stack. An address in neither ends the simulation
         // through fin=1, and 0 is returned.
         if (mdata.valid(ad) == 1) {
            if (decod.size==Sdecodeur.BYTE) {
               res = mdata.get8(ad);
            } else if (decod.size==Sdecodeur.WORD) {
               res = mdata.get16(ad);
            } else if (decod.size==Sdecodeur.LONG) {
               res = mdata.get32(ad);
            }
         } else if (mstack.valid(ad) == 1) {
            if (decod.size==Sdecodeur.BYTE) {
               res = mstack.get8(ad);
            } else if (decod.size==Sdecodeur.WORD) {
               res = mstack.get16(ad);
            } else if (decod.size==Sdecodeur.LONG) {
               res = mstack.get32(ad);
            }
         } else {
            conso.out("!! lecture à l'adresse $"+String2.cvHexString(ad)+" impossible");
            fin = 1;
            return(0);
         }
      } else if (mode==Sdecodeur.ABS) {
         // mode d'adressage absolu
         ad = val;
         if (decod.size==Sdecodeur.BYTE) {
            res = mdata.get8(ad);
         } else if (decod.size==Sdecodeur.WORD) {
            res = mdata.get16(ad);
         } else if (decod.size==Sdecodeur.LONG) {
            res = mdata.get32(ad);
         }
         System.out.println("getarg ABS adr = "+ad+" res = "+String2.cvHexString(res));
      } else if (mode==Sdecodeur.ETIQ) {
         // mode adressage relatif au compteur programme
         if ((val&0x8000)==0x8000) {  // negatif ?
            val |= 0xffff0000;
         }
         ad=PC+val;
         if (decod.size==Sdecodeur.BYTE) {
            res = mdata.get8(ad);
         } else if (decod.size==Sdecodeur.WORD) {
            res = mdata.get16(ad);
         } else if (decod.size==Sdecodeur.LONG) {
            res = mdata.get32(ad);
         }
      } else if (mode==Sdecodeur.IMM) {
         // constante immediate (toujours positive !!)
         res=val;
         // A shift count given as immediate 0 means 8, so LSL/LSR/ASL/ASR/ROL/ROR with #0 shift 8 times.
         // isShift is set only around the source read in the shift instructions, so other
         // immediates are not affected.
         if ((isShift == 1) && (res==0)) {
            res=8;
         }
      } else {
         conso.out("simGet: non implemente\n");
         return(0);
      } 

      // gestion signe en fonction de la taille
      if (decod.size == Sdecodeur.BYTE) {                    // taille byte
         if ((res&0x80)==0x80) {
            res |= 0xffffff00;         // on etend le signe en long
         } else {
            res &= 0xff;               // on reset le signe 
         }
      }
      if (decod.size == Sdecodeur.WORD) {                   // taille word
         if ((res&0x8000)==0x8000) {
            res |= 0xffff0000;         // on etend le signe en long
         } else {
            res &= 0xffff;             // on reset le signe 
         }
      }
      return(res);

   }

   // met une valeur val en argument numero operand
   // operand = 0 ou 1 selon l'argument SOURCE ou DESTINATION
   void setArg(int operand,int value) {
      int ad,mode,reg,val;

      // recuperation operandes decodees
      if (operand == 0) {
         mode = decod.mode1;
         reg  = decod.reg1;
         val  = decod.val1;
      } else {
         mode = decod.mode2;
         reg  = decod.reg2;
         val  = decod.val2;
      }
      if (mode==Sdecodeur.DN) {
         // Byte and word writes to Dn keep the untouched upper bits, as on the 68000. Long writes
         // replace the whole register.
         if (decod.size == Sdecodeur.BYTE) {
            DN[reg] &= 0xffffff00;
            DN[reg] |= (value&0xff);
         } else if (decod.size == Sdecodeur.WORD) {
            DN[reg] &= 0xffff0000;
            DN[reg] |= (value&0xffff);
         } else {
            DN[reg]=value;
         }
      } else if (mode==Sdecodeur.AN) {
         // Writes to an address register always take the full 32-bit value, whatever the size.
         AN[reg]=value;
      } else if ((mode==Sdecodeur.ANIND) || (mode==Sdecodeur.ANDECR) || (mode==Sdecodeur.ANINCR) || (mode==Sdecodeur.ANDEPL)) {
         ad = AN[reg];
         if (mode==Sdecodeur.ANDEPL) {
            // ajout de val par rapport au registre
            if ((val&0x8000)==0x8000) { // negatif ?
               val |= 0xffff0000;
            }
            ad += val;
         }
         if (mdata.valid(ad) == 1) {
            if (decod.size==Sdecodeur.BYTE) {
               mdata.put8(ad,value);
            } else if (decod.size==Sdecodeur.WORD) {
               mdata.put16(ad,value);
            } else if (decod.size==Sdecodeur.LONG) {
               mdata.put32(ad,value);
            }
         } else if (mstack.valid(ad) == 1) {
            if (decod.size==Sdecodeur.BYTE) {
               mstack.put8(ad,value);
            } else if (decod.size==Sdecodeur.WORD) {
               mstack.put16(ad,value);
            } else if (decod.size==Sdecodeur.LONG) {
               mstack.put32(ad,value);
            }
         } else {
            conso.out("!! écriture à l'adresse $"+String2.cvHexString(ad)+" impossible");
            fin = 1;
            return;
         }
      } else if (mode==Sdecodeur.ABS) {
         // mode d'adressage absolu
         ad = val;
         if (decod.size==Sdecodeur.BYTE) {
            mdata.put8(ad,value);
         } else if (decod.size==Sdecodeur.WORD) {
            mdata.put16(ad,value);
         } else if (decod.size==Sdecodeur.LONG) {
            mdata.put32(ad,value);
         }
      } else if (mode==Sdecodeur.ETIQ) {
         // adressage relatif au compteur
         if ((val&0x8000)==0x8000) {   // negatif ?
            val |= 0xffff0000;
         }
         ad=PC+val;
         if (decod.size==Sdecodeur.BYTE) {
            mdata.put8(ad,value);
         } else if (decod.size==Sdecodeur.WORD) {
            mdata.put16(ad,value);
         } else if (decod.size==Sdecodeur.LONG) {
            mdata.put32(ad,value);
         }
      } else {
         conso.out("setArg: non implemente\n");
      }
   }

   // -------------------------------------------------------------------
   // INSTRUCTIONS


   // RTS : retour de sous programme
   void execRTS() {
      // Returning while A7 is at the stack's end means the main program has finished, so the run
      // stops instead of popping.
      if (AN[7] == ENDSTACK) {     // fin de la pile ?
         conso.out("fin (execution RTS)");
         fin = 1;
      } else {
         // Pops the 4-byte return address that JSR pushed.
         PC= mstack.get32(AN[7]);   //  PC = pile [A7]
         AN[7] += 4;                // A7 = A7 + 4     (taille adresse test en dur a changer)
      }
   }

   // MOVE
   void execMOVE() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      int a = getArg(0);
      setArg(1,a);
      // bits NZVC
      if (a<0) SRN=1; else SRN=0;
      if (a==0) SRZ=1; else SRZ=0;
      // MOVE clears V and C. X is also set to 0 here.
      SRV=0; SRC=0; SRX=0;
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // SUB
   void execSUB() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      // on prend les valeurs de source et destination
      int a = getArg(0); // ajoute
      int b = getArg(1); // ajouté à
      int c=b-a;
      setArg(1,c);
      // Flags are left unchanged when the destination is an address register (mode 1).
      if (decod.mode2!=Sdecodeur.AN) {
         // bits NZVC
         int com;          // nombre de bit de la comparaison
         if (decod.size==Sdecodeur.BYTE) com=7; else if (decod.size==Sdecodeur.WORD) com=15; else com=31;
         // s, d and r are the sign bits of source, destination and result at the operand width
         // (bit 7, 15 or 31). Overflow is set when a positive value minus a negative one gives a
         // negative result, or the reverse.
         int s=(a>>com)&0x01;
         int d=(b>>com)&0x01;
         int r=(c>>com)&0x01;
         // N et Z a la taille de l'operande
         SRN=r;
         if ((c<<(31-com))==0) SRZ=1; else SRZ=0;
         if ((s==0&&d==1&&r==0)||(s==1&&d==0&&r==1)) SRV=1; else SRV=0;
         // Borrow: for bytes, $10 - $20 gives s=0, d=0, r=1, so SRC=1.
         if (s==1&&d==0 || r==1&&d==0 || s==1&&r==1) SRC=1; else SRC=0;
      }
      // post-incrementer source
      incrAN(0);
      incrAN(1);
   }

   // CMP
   void execCMP() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      // on prend les valeurs de source et destination
      int a = getArg(0); // ajoute
      int b = getArg(1); // ajouté à
      // CMP computes the same difference as SUB and sets the same flags, but never writes the
      // destination.
      int c=b-a;
      // bits NZVC
      int com;          // nombre de bit de la comparaison
      if (decod.size==Sdecodeur.BYTE) com=7; else if (decod.size==Sdecodeur.WORD) com=15; else com=31;
      int s=(a>>com)&0x01;
      int d=(b>>com)&0x01;
      int r=(c>>com)&0x01;
      // N et Z a la taille de l'operande
      SRN=r;
      if ((c<<(31-com))==0) SRZ=1; else SRZ=0;
      if ((s==0&&d==1&&r==0)||(s==1&&d==0&&r==1)) SRV=1; else SRV=0;
      if (s==1&&d==0 || r==1&&d==0 || s==1&&r==1) SRC=1; else SRC=0;
      // post-incrementer source
      incrAN(0);
      incrAN(1);
   }

   // ADD
   void execADD() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      // on prend les valeurs de source et destination
      int a = getArg(0); // ajoute
      int b = getArg(1); // ajouté à
      int c=a+b;
      setArg(1,c);
      // As in SUB, flags are skipped for an address-register destination.
      if (decod.mode2!=Sdecodeur.AN) {
         // bits NZVC
         int com;          // nombre de bit de la comparaison
         if (decod.size==Sdecodeur.BYTE) com=7; else if (decod.size==Sdecodeur.WORD) com=15; else com=31;
         int s=(a>>com)&0x01;
         int d=(b>>com)&0x01;
         int r=(c>>com)&0x01;
         // N et Z a la taille de l'operande
         SRN=r;
         if ((c<<(31-com))==0) SRZ=1; else SRZ=0;
         // Overflow means two operands of the same sign give a result of the other sign; for
         // bytes, $70 + $70 = $E0 sets SRV.
         if ((s==1&&d==1&&r==0)||(s==0&&d==0&&r==1)) SRV=1; else SRV=0;
         // Carry out of the top bit. For bytes, $F0 + $20 gives s=1, r=0, so SRC=1.
         if (s==1&&d==1 || r==0&&d==1 || s==1&&r==0) SRC=1; else SRC=0;
      }
      // post-incrementer source
      incrAN(0);
      incrAN(1);
   }

   // AND
   void execAND() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      // on calcule la valeur a ecrire
      int a = getArg(0);   // ET
      int b = getArg(1);   // ET
      int c=a&b;   // AND
      setArg(1,c);
      // bits NZVC
      SRC=0; SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // OR
   void execOR() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      // on calcule la valeur a ecrire
      int a = getArg(0);   // OU
      int b = getArg(1);   // OU
      int c=a|b;   // OR
      setArg(1,c);
      // bits NZVC
      SRC=0; SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // EOR
   void execEOR() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      // on calcule la valeur a ecrire
      int a = getArg(0);   // OU exclusif
      int b = getArg(1);   // OU exclusif
      int c=a^b;   // XOR
      setArg(1,c);
      // bits NZVC
      SRC=0; SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // LSL
   void execLSL() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      isShift=1;
      int a = getArg(0);     // nombre de shifts
      isShift=0;
      int b = getArg(1);     // ETD
      int c;
      SRC=0;
      // Each pass puts the bit that leaves at the top into C and X. With a count of 0, C stays 0
      // and X is unchanged.
      for (int i=0;i<a;i++) {
         if (decod.size==Sdecodeur.BYTE) {
            if ((b&0x80)==0x80) SRC=1; else SRC=0;
         } else if (decod.size==Sdecodeur.WORD) {
            if ((b&0x8000)==0x8000) SRC=1; else SRC=0;
         } else {
            if (b<0) SRC=1; else SRC=0;
         }
         b=b<<1;
         SRX=SRC;
      }
      c=b;
      setArg(1,c);
      // bits NZVC
      SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // LSR
   void execLSR() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      isShift=1;
      int a = getArg(0);     // nombre de shifts
      isShift=0;
      int b = getArg(1);     // ETD
      int c;
      SRC=0;
      for (int i=0;i<a;i++) {
         // on fait un shift de 1 vers la droite (avec un 0)
         if (decod.size==Sdecodeur.BYTE) {
            if ((b&1)==1) SRC=1; else SRC=0;
            // getArg sign-extends b, so the mask after each shift clears the bits above the
            // operand width and shifts in a 0. For a byte, $80 shifted by 1 gives $40, not $C0.
            b=(b>>1)&0x0000007f;
         } else if (decod.size==Sdecodeur.WORD) {
            if ((b&1)==1) SRC=1; else SRC=0;
            b=(b>>1)&0x00007fff;
         } else {
            if ((b&1)==1) SRC=1; else SRC=0;
            b=(b>>1)&0x7fffffff;
         }
         SRX=SRC;
      }
      c=b;
      setArg(1,c);
      // bits NZVC
      SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // ASL
   void execASL() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      isShift=1;
      int a = getArg(0);     // nombre de shifts
      isShift=0;
      int b = getArg(1);     // ETD
      int c;
      SRC=0;
      for (int i=0;i<a;i++) {
         // le signe n'est pas conserve (donc identique a LSL)
         if (decod.size==Sdecodeur.BYTE) {
            if ((b&0x80)==0x80) SRC=1; else SRC=0;
         } else if (decod.size==Sdecodeur.WORD) {
            if ((b&0x8000)==0x8000) SRC=1; else SRC=0;
         } else {
            if (b<0) SRC=1; else SRC=0;
         }
         b=b<<1;
         SRX=SRC;
      }
      c=b;
      setArg(1,c);
      // bits NZVC
      SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // ASR
   void execASR() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      isShift=1;
      int a = getArg(0);     // nombre de shifts
      isShift=0;
      int b = getArg(1);     // ETD
      int c;
      SRC=0;
      for (int i=0;i<a;i++) {
         // on fait un shift de 1 vers la droite (avec conservation du signe)
         if (decod.size==Sdecodeur.BYTE) {
            if ((b&1)==1) SRC=1; else SRC=0;
            // The operand's own sign bit is copied back in, so for a byte $80 shifted by 1 gives
            // $C0.
            if ((b&0x80)==0x80) b=(b>>1)|0x00000080; else b=(b>>1)&0x0000007f;
         } else if (decod.size==Sdecodeur.WORD) {
            if ((b&1)==1) SRC=1; else SRC=0;
            if ((b&0x8000)==0x8000) b=(b>>1)|0x00008000; else b=(b>>1)&0x00007fff;
         } else {
            if ((b&1)==1) SRC=1; else SRC=0;
            if ((b&0x80000000)==0x80000000) b=(b>>1)|0x80000000; else b=(b>>1)&0x7fffffff;
         }
         SRX=SRC;
      }
      c=b;
      setArg(1,c);
      // bits NZVC
      SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // ROL
   void execROL() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      isShift=1;
      int a = getArg(0);     // nombre de rotations
      isShift=0;
      int b = getArg(1);     // ETD
      int c;
      SRC=0;
      for (int i=0;i<a;i++) {
         // le bit qui sort a gauche va dans C et rentre a droite (X inchange)
         if (decod.size==Sdecodeur.BYTE) {
            if ((b&0x80)==0x80) SRC=1; else SRC=0;
         } else if (decod.size==Sdecodeur.WORD) {
            if ((b&0x8000)==0x8000) SRC=1; else SRC=0;
         } else {
            if (b<0) SRC=1; else SRC=0;
         }
         b=(b<<1)|SRC;
      }
      c=b;
      setArg(1,c);
      // bits NZVC
      SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // ROR
   void execROR() {
      // pre-decrementer source si possible
      decrAN(0);
      decrAN(1);
      isShift=1;
      int a = getArg(0);     // nombre de rotations
      isShift=0;
      int b = getArg(1);     // ETD
      int c;
      SRC=0;
      for (int i=0;i<a;i++) {
         // le bit qui sort a droite va dans C et rentre a gauche (X inchange)
         if ((b&1)==1) SRC=1; else SRC=0;
         if (decod.size==Sdecodeur.BYTE) {
            b=((b>>1)&0x0000007f)|(SRC<<7);
         } else if (decod.size==Sdecodeur.WORD) {
            b=((b>>1)&0x00007fff)|(SRC<<15);
         } else {
            b=((b>>1)&0x7fffffff)|(SRC<<31);
         }
      }
      c=b;
      setArg(1,c);
      // bits NZVC
      SRV=0;
      if (decod.size==Sdecodeur.BYTE) {
         if ((c&0x80)==0x80) SRN=1; else SRN=0;
         if ((c&0xff)==0) SRZ=1; else SRZ=0;
      } else if (decod.size==Sdecodeur.WORD) {
         if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
         if ((c&0xffff)==0) SRZ=1; else SRZ=0;
      } else {
         if (c<0) SRN=1; else SRN=0;
         if (c==0) SRZ=1; else SRZ=0;
      }
      // post-incrementer source si possible
      incrAN(0);
      incrAN(1);
   }

   // BRA
   void execBRA() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      // The branch offset counts from the end of the instruction while PC already points 2 bytes
      // further on, so 2 is subtracted; an offset of $0010 moves PC by 14.
      PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // BEQ
   void execBEQ() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      if (SRZ==1) PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // BNE
   void execBNE() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      if (SRZ==0) PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // BGE
   void execBGE() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      // Taken when N equals V, meaning a signed greater-or-equal result.
      if ((SRN==1&&SRV==1)||(SRN==0&&SRV==0)) PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // BGT
   void execBGT() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      // Like BGE, but also requires Z=0.
      if ((SRN==1&&SRV==1&&SRZ==0)||(SRN==0&&SRV==0&&SRZ==0)) PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // BLE
   void execBLE() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      // Taken on zero or when N and V differ.
      if ((SRZ==1)||(SRN==1&&SRV==0)||(SRN==0&&SRV==1)) PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // BLT
   void execBLT() {
      // extension du signe de l'offset 16 bits
      if ((decod.val1&0x00008000)==0x00008000) {
         decod.val1 |= 0xffff0000;
      }
      // Taken when N and V differ, meaning a signed less-than result.
      if ((SRN==1&&SRV==0)||(SRN==0&&SRV==1)) PC+=decod.val1-2;  // -2 parce que l'offset du branch est a partir de la fin de l'instruction
   }

   // JMP
   void execJMP() {
      if (decod.mode1==Sdecodeur.ANIND) {
         PC=AN[decod.reg1];
      } else if (decod.mode1==Sdecodeur.ETIQ) {
         // mode adressage relatif au compteur
         PC+=decod.val1-2;
      } else if (decod.mode1==Sdecodeur.ABS) {
         PC=decod.val1;
      } else {
         conso.out("JMP: erreur\n");
      }
   }

   // JSR
   void execJSR() {
      if (decod.mode1==Sdecodeur.ANIND) {
         // Pushes the current PC as the return address, 4 bytes under A7, before jumping. execRTS
         // reverses this.
         AN[7]=AN[7]-4;              // taille adresse en DUR --> A CHANGER
         mstack.put32(AN[7],PC);     // pile[a7] = adresse suivant JSR
         PC = AN[decod.reg1];
      } else if (decod.mode1==Sdecodeur.ETIQ) {
         // mode adressage relatif au compteur
         AN[7]=AN[7]-4;              // taille adresse en DUR --> A CHANGER
         mstack.put32(AN[7],PC);     // pile[a7] = adresse suivant JSR
         // PC-relative jump, adjusted by 2 in the same way as the branches.
         PC+=decod.val1-2;
      } else {
         conso.out("JSR: erreur\n");
      }
   }

   // LINK
   void execLINK() {
      // Pushes An, makes it the frame pointer to the saved slot, then adds the displacement to A7;
      // a negative displacement reserves local space.
      if (decod.reg1!=7) {
         AN[7]=AN[7]-4;                // A7 = A7 -4
         mstack.put32(AN[7],AN[decod.reg1]); // TOP STACK = An
         AN[decod.reg1]=AN[7];      // REF = A7
      } else {
         conso.out("LINK: erreur (A7 utilise)\n");
      }
      // on regarde le deplacement (en valeur negative) de la pile
      // en principe, comme c'est un immediat, on peut utiliser directement val1... (^_^)
      int a = getArg(1);
      AN[7]=AN[7]+a;                // SP = SP + dispacement
   }

   // UNLK
   void execUNLK() {
      if (decod.reg1!=7) {
         // Undoes LINK: A7 returns to the frame, the old An is restored, and the slot is popped.
         AN[7]=AN[decod.reg1];        // a7 = REF
         AN[decod.reg1]=mstack.get32(AN[7]);
         AN[7]=AN[7]+4;               // incrementation de A7
      } else {
         conso.out("UNLK: erreur (A7 utilise)\n");
      }
   }

   // LEA : chargement de l'adresse effective dans le registre d'adresses destination
   void execLEA() {
      int ad=0;
      if (decod.mode1==Sdecodeur.ANDEPL) {
         ad=(short)decod.val1 + AN[decod.reg1];   // deplacement signe sur 16 bits
      } else if (decod.mode1==Sdecodeur.ETIQ) {
         // PC-relative address, using the same 2-byte adjustment as the branches.
         ad=decod.val1 + PC - 2;
      } else {
         conso.out("LEA: erreur");
      }
      // If the source mode is neither 5 nor 7, the destination still receives 0.
      AN[decod.reg2]=ad;
   }

   // MULS
   void execMULS() {
      // taille word
      decrAN(0);
      decrAN(1);
      int a=getArg(0);
      int b=getArg(1);
      incrAN(0);       // (An)+ avance de la taille WORD lue
      int c=a*b;
      // Both factors are read as words. The size is switched to long only after the reads, so the
      // product is stored as a full 32 bits; moving this line before getArg would change the read
      // width.
      decod.size=Sdecodeur.LONG;    // stock resultat taille LONG
      setArg(1,c);
      // bits NZVC
      if (c<0) SRN=1; else SRN=0;
      if (c==0) SRZ=1; else SRZ=0;
      SRV=0;
      SRC=0;
   }

   // DIVS
   void execDIVS() {
      // taille word
      decrAN(0);
      decrAN(1);
      int a=getArg(0);
      incrAN(0);       // (An)+ avance de la taille WORD lue
      // The divisor is read as a word before the size changes, and the dividend is read as a long
      // after it; this order must be kept.
      decod.size=Sdecodeur.LONG;    // lecture taille LONG
      int b=getArg(1);
      int c=b/a;       // resultat
      c=c&0x0000ffff;
      int d=b%a;       // reste
      // The quotient goes in the low 16 bits and the remainder in the high 16. 100 / 7 stores
      // $0002000E. A zero divisor makes the Java division throw.
      setArg(1,c|(d<<16));
      // bits NZVC
      if ((c&0x8000)==0x8000) SRN=1; else SRN=0;
      if (c==0) SRZ=1; else SRZ=0;
      SRV=0;
      SRC=0;
   }


   // execution d'une instruction (passage d'un pas)
   public int exec() {
      if (decod.op.compareTo("ADD")==0) {
         execADD();
      } else if (decod.op.compareTo("JSR")==0) {
         execJSR();
      } else if (decod.op.compareTo("JMP")==0) {
         execJMP();
      } else if (decod.op.compareTo("LEA")==0) {
         execLEA();
      } else if (decod.op.compareTo("RTS")==0) {
         execRTS();
      } else if (decod.op.compareTo("MOVE")==0) {
         execMOVE();
      } else if (decod.op.compareTo("SUB")==0) {
         execSUB();
      } else if (decod.op.compareTo("AND")==0) {
         execAND();
      } else if (decod.op.compareTo("OR")==0) {
         execOR();
      } else if (decod.op.compareTo("EOR")==0) {
         execEOR();
      } else if (decod.op.compareTo("LSL")==0) {
         execLSL();
      } else if (decod.op.compareTo("LSR")==0) {
         execLSR();
      } else if (decod.op.compareTo("ASL")==0) {
         execASL();
      } else if (decod.op.compareTo("ASR")==0) {
         execASR();
      } else if (decod.op.compareTo("ROL")==0) {
         execROL();
      } else if (decod.op.compareTo("ROR")==0) {
         execROR();
      } else if (decod.op.compareTo("CMP")==0) {
         execCMP();
      } else if (decod.op.compareTo("BRA")==0) {
         execBRA();
      } else if (decod.op.compareTo("BEQ")==0) {
         execBEQ();
      } else if (decod.op.compareTo("BNE")==0) {
         execBNE();
      } else if (decod.op.compareTo("BGE")==0) {
         execBGE();
      } else if (decod.op.compareTo("BGT")==0) {
         execBGT();
      } else if (decod.op.compareTo("BLE")==0) {
         execBLE();
      } else if (decod.op.compareTo("BLT")==0) {
         execBLT();
      } else if (decod.op.compareTo("MULS")==0) {
         execMULS();
      } else if (decod.op.compareTo("DIVS")==0) {
         execDIVS();
      } else if (decod.op.compareTo("LINK")==0) {
         execLINK();
      } else if (decod.op.compareTo("UNLK")==0) {
         execUNLK();
      } else {
         // An unknown mnemonic is only reported, and fin is not set.
         conso.out("Instruction inconnue "+decod.op);
      }
      return(fin);
   }
}
