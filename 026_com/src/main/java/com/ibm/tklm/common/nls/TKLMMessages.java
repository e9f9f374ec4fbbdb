/*
 * Holds message keys as public String constants so that code names a message by a field instead of
 * repeating its literal text. The class has no methods and no mutable state. Every member is a
 * static final String set from a literal, which makes it a compile-time constant that the compiler
 * copies into each class reading it. Changing a value therefore takes effect in a caller only
 * after that caller is recompiled. Most values read CTGKM or CTGKS, then four digits, then a
 * closing letter, and most field names are that value in lower case. The ctgkp fields near the end
 * are the main exception.
 */
package com.ibm.tklm.common.nls;

/**
 * Declared final, so no subclass can add to or hide these names. There is no explicit constructor,
 * so the compiler supplies a public no-argument one. Because every field is static, callers read
 * the keys through the class name, and an instance would carry nothing.
 */
public final class TKLMMessages {
	
	/**
	 * Ends with a dot, so joining it to a key needs no extra separator: PREFIX + ctgkm0000e
	 * evaluates to "com.ibm.tklm.messages.CTGKM0000E". Both operands are constant variables, so
	 * the compiler folds that sum into a single literal rather than building it at run time.
	 */
	public final static String PREFIX = "com.ibm.tklm.messages.";

	/**
	 * The digits 0000 come back in ctgkm0000w and ctgkm0000i further down. Those three keys differ
	 * only in the closing letter, so a caller must choose the field by its full name, letter
	 * included, or it will get a different message key.
	 */
	public final static String ctgkm0000e = "CTGKM0000E";

	/**
	 * The field name is the value in lower case, but String.equals is case-sensitive. Comparing a
	 * key against the text "ctgkm0001i" would therefore fail, while comparing against this
	 * constant matches "CTGKM0001I" exactly.
	 */
	public final static String ctgkm0001i = "CTGKM0001I";

	public final static String ctgkm0002e = "CTGKM0002E";

	public final static String ctgkm0003e = "CTGKM0003E";

	/**
	 * Numbering jumps from 0003 straight to 0400, and it has gaps in many places further on. A key
	 * cannot be worked out by counting from a neighbouring field; it has to be looked up by name.
	 */
	public final static String ctgkm0400e = "CTGKM0400E";

	public final static String ctgkm0401e = "CTGKM0401E";

	public final static String ctgkm0402e = "CTGKM0402E";

	public final static String ctgkm0403e = "CTGKM0403E";

	public final static String ctgkm0404e = "CTGKM0404E";

	public final static String ctgkm0405e = "CTGKM0405E";

	public final static String ctgkm0406e = "CTGKM0406E";

	public final static String ctgkm0407e = "CTGKM0407E";

	public final static String ctgkm0408e = "CTGKM0408E";

	public final static String ctgkm0409e = "CTGKM0409E";

	public final static String ctgkm0410e = "CTGKM0410E";

	public final static String ctgkm0411e = "CTGKM0411E";

	public final static String ctgkm0412e = "CTGKM0412E";

	public final static String ctgkm0413e = "CTGKM0413E";

	public final static String ctgkm0414e = "CTGKM0414E";

	public final static String ctgkm0415e = "CTGKM0415E";

	public final static String ctgkm0416e = "CTGKM0416E";

	public final static String ctgkm0417e = "CTGKM0417E";

	public final static String ctgkm0419e = "CTGKM0419E";

	public final static String ctgkm0420e = "CTGKM0420E";

	public final static String ctgkm0421e = "CTGKM0421E";

	public final static String ctgkm0422e = "CTGKM0422E";

	public final static String ctgkm0423e = "CTGKM0423E";
	
	public final static String ctgkm0424e = "CTGKM0424E";

	public final static String ctgkm0425e = "CTGKM0425E";
	
	public final static String ctgkm0426e = "CTGKM0426E";
	
	public final static String ctgkm0427e = "CTGKM0427E";
	
	public final static String ctgkm0428e = "CTGKM0428E";
	
	public final static String ctgkm0429e = "CTGKM0429E";
	
	public final static String ctgkm0430e = "CTGKM0430E";
	
	public final static String ctgkm0431e = "CTGKM0431E";
	
	public final static String ctgkm0432e = "CTGKM0432E";
	
	public final static String ctgkm0433e = "CTGKM0433E";
	
	public final static String ctgkm0434e = "CTGKM0434E";
	
	public final static String ctgkm0435e = "CTGKM0435E";
	
	public final static String ctgkm0436e = "CTGKM0436E";
	
	public final static String ctgkm0437e = "CTGKM0437E";
	
	public final static String ctgkm0438e = "CTGKM0438E";
	
	public final static String ctgkm0439e = "CTGKM0439E";
	
	public final static String ctgkm0440e = "CTGKM0440E";
	
	public final static String ctgkm0441e = "CTGKM0441E";

	/**
	 * Starts the 05xx keys that end in E. Their I-suffixed partners, such as ctgkm0500i and
	 * ctgkm0501i, are declared much later, after ctgkm0910i, so the two letter variants of one
	 * number sit far apart in the file.
	 */
	public final static String ctgkm0500e = "CTGKM0500E";

	public final static String ctgkm0501e = "CTGKM0501E";

	public final static String ctgkm0502e = "CTGKM0502E";

	public final static String ctgkm0503e = "CTGKM0503E";

	public final static String ctgkm0504e = "CTGKM0504E";

	public final static String ctgkm0505e = "CTGKM0505E";

	public final static String ctgkm0506e = "CTGKM0506E";

	public final static String ctgkm0507e = "CTGKM0507E";

	public final static String ctgkm0508e = "CTGKM0508E";

	public final static String ctgkm0509e = "CTGKM0509E";

	public final static String ctgkm0510e = "CTGKM0510E";

	public final static String ctgkm0511e = "CTGKM0511E";

	public final static String ctgkm0512e = "CTGKM0512E";

	public final static String ctgkm0513e = "CTGKM0513E";

	public final static String ctgkm0514e = "CTGKM0514E";

	public final static String ctgkm0515e = "CTGKM0515E";

	public final static String ctgkm0516e = "CTGKM0516E";

	public final static String ctgkm0517e = "CTGKM0517E";

	public final static String ctgkm0518e = "CTGKM0518E";

	public final static String ctgkm0520e = "CTGKM0520E";

	public final static String ctgkm0521e = "CTGKM0521E";
	
	public final static String ctgkm0522e = "CTGKM0522E";

	public final static String ctgkm0523e = "CTGKM0523E";

	public final static String ctgkm0524e = "CTGKM0524E";
	
	public final static String ctgkm0525e = "CTGKM0525E";
	
	public final static String ctgkm0526e = "CTGKM0526E";
	
	public final static String ctgkm0527e = "CTGKM0527E";
	
	public final static String ctgkm0528e = "CTGKM0528E";
	
	public final static String ctgkm0529e = "CTGKM0529E";

	public final static String ctgkm0530e = "CTGKM0530E";

	public final static String ctgkm0531e = "CTGKM0531E";
	
	public final static String ctgkm0532e = "CTGKM0532E";
	
	public final static String ctgkm0533e = "CTGKM0533E";
	
	public final static String ctgkm0534e = "CTGKM0534E";
	
	public final static String ctgkm0535e = "CTGKM0535E";
	
	public final static String ctgkm0536e = "CTGKM0536E";
	
	public final static String ctgkm0537e = "CTGKM0537E";

	public final static String ctgkm0538e = "CTGKM0538E";

	public final static String ctgkm0539e = "CTGKM0539E";
	
	public final static String ctgkm0540e = "CTGKM0540E";
	
	public final static String ctgkm0541e = "CTGKM0541E";
	
	public final static String ctgkm0542e = "CTGKM0542E";
	
	public final static String ctgkm0543e = "CTGKM0543E";
	
	public final static String ctgkm0544e = "CTGKM0544E";
	
	public final static String ctgkm0545e = "CTGKM0545E";
	
	public final static String ctgkm0546e = "CTGKM0546E";
	
	public final static String ctgkm0547e = "CTGKM0547E";

	public final static String ctgkm0548e = "CTGKM0548E";
	
	public final static String ctgkm0549e = "CTGKM0549E";
	
	public final static String ctgkm0550e = "CTGKM0550E";
	
	public final static String ctgkm0551e = "CTGKM0551E";
	
	public final static String ctgkm0552e = "CTGKM0552E";
	
	public final static String ctgkm0553e = "CTGKM0553E";
	
	public final static String ctgkm0554e = "CTGKM0554E";
	
	public final static String ctgkm0555e = "CTGKM0555E";

	public final static String ctgkm0556e = "CTGKM0556E";
	
	public final static String ctgkm0557e = "CTGKM0557E";
	
	public final static String ctgkm0558e = "CTGKM0558E";
	
	public final static String ctgkm0559e = "CTGKM0559E";
	
	public final static String ctgkm0560e = "CTGKM0560E";
	
	public final static String ctgkm0561e = "CTGKM0561E";
	
	public final static String ctgkm0562e = "CTGKM0562E";
	
	public final static String ctgkm0563e = "CTGKM0563E";
	
	public final static String ctgkm0564e = "CTGKM0564E";
	
	public final static String ctgkm0565e = "CTGKM0565E";
	
	public final static String ctgkm0566e = "CTGKM0566E";
	
	public final static String ctgkm0567e = "CTGKM0567E";
	
	public final static String ctgkm0569e = "CTGKM0569E";

	public final static String ctgkm0570e = "CTGKM0570E";
	
	public final static String ctgkm0571e = "CTGKM0571E";
	
	public final static String ctgkm0572e = "CTGKM0572E";
	
	public final static String ctgkm0573e = "CTGKM0573E";
	
	public final static String ctgkm0574e = "CTGKM0574E";
	
	public final static String ctgkm0575e = "CTGKM0575E";
	
	public final static String ctgkm0576e = "CTGKM0576E";
	
	public final static String ctgkm0577e = "CTGKM0577E";
	
	public final static String ctgkm0578e = "CTGKM0578E";
	
	public final static String ctgkm0579e = "CTGKM0579E";
	
	public final static String ctgkm0580e = "CTGKM0580E";
	
	public final static String ctgkm0581e = "CTGKM0581E";
	
	public final static String ctgkm0582e = "CTGKM0582E";
	
	public final static String ctgkm0583e = "CTGKM0583E";
	
	public final static String ctgkm0584e = "CTGKM0584E";
	
	public final static String ctgkm0585e = "CTGKM0585E";
	
	public final static String ctgkm0586e = "CTGKM0586E";
	
	public final static String ctgkm0587e = "CTGKM0587E";
	
	public final static String ctgkm0588e = "CTGKM0588E";
	
	public final static String ctgkm0589e = "CTGKM0589E";
	
	public final static String ctgkm0590e = "CTGKM0590E";
	
	public final static String ctgkm0591e = "CTGKM0591E";
	
	public final static String ctgkm0592e = "CTGKM0592E";
	
	public final static String ctgkm0593e = "CTGKM0593E";
	
	public final static String ctgkm0594e = "CTGKM0594E";
	
	public final static String ctgkm0595e = "CTGKM0595E";
	
	public final static String ctgkm0596e = "CTGKM0596E";
	
	public final static String ctgkm0597e = "CTGKM0597E";
	
	public final static String ctgkm0598e = "CTGKM0598E";
	
	public final static String ctgkm0599e = "CTGKM0599E";

	public final static String ctgkm0928e = "CTGKM0928E";
	
	public final static String ctgkm0930e = "CTGKM0930E";
	
	public final static String ctgkm0932e = "CTGKM0932E";
	
	public final static String ctgkm0933e = "CTGKM0933E";
	
	public final static String ctgkm0934e = "CTGKM0934E";
	
	public final static String ctgkm0935e = "CTGKM0935E";
	
	public final static String ctgkm0936i = "CTGKM0936I";
	
	public final static String ctgkm0937e = "CTGKM0937E";

	public final static String ctgkm0938e = "CTGKM0938E";

	public final static String ctgkm0939i = "CTGKM0939I";
	
	public final static String ctgkm0940e = "CTGKM0940E";
	
	public final static String ctgkm0941i = "CTGKM0941I";
	
	public final static String ctgkm0942e = "CTGKM0942E";

	public final static String ctgkm0943i = "CTGKM0943i";
	
	public final static String ctgkm0944e = "CTGKM0944E";
	
	public final static String ctgkm0945e = "CTGKM0945E";
	
	public final static String ctgkm0946e = "CTGKM0946E";
	
	public final static String ctgkm0947e = "CTGKM0947E";

	/**
	 * Sits between ctgkm0947e and ctgkm0600e, outside numeric order. Its 31xx neighbours, such as
	 * ctgkm3111e, appear much further down, so a key's position in the file says nothing about its
	 * number.
	 */
	public final static String ctgkm3112e = "CTGKM3112E";

	public final static String ctgkm0600e = "CTGKM0600E";

	public final static String ctgkm0601e = "CTGKM0601E";
	
	public final static String ctgkm0602e = "CTGKM0602E";
	
	public final static String ctgkm0603e = "CTGKM0603E";
	
	public final static String ctgkm0604e = "CTGKM0604E";
	
	public final static String ctgkm0605e = "CTGKM0605E";
	
	public final static String ctgkm0606i = "CTGKM0606I";
	
	public final static String ctgkm0607i = "CTGKM0607I";

	public final static String ctgkm0610i = "CTGKM0610I";

	public final static String ctgkm0615e = "CTGKM0615E";
	
	public final static String ctgkm0616e = "CTGKM0616E";
	
	public final static String ctgkm0617e = "CTGKM0617E";
	
	public final static String ctgkm0618e = "CTGKM0618E";

	public final static String ctgkm0620e = "CTGKM0620E";
	
	public final static String ctgkm0621e = "CTGKM0621E";
	
	public final static String ctgkm0622e = "CTGKM0622E";
	
	public final static String ctgkm0623e = "CTGKM0623E";
	
	public final static String ctgkm0624e = "CTGKM0624E";
	
	public final static String ctgkm0630e = "CTGKM0630E";
	
	public final static String ctgkm0631e = "CTGKM0631E";
	
	public final static String ctgkm0632e = "CTGKM0632E";
	
	public final static String ctgkm0633e = "CTGKM0633E";
	
	public final static String ctgkm0634e = "CTGKM0634E";
	
	public final static String ctgkm0635e = "CTGKM0635E";
	
	public final static String ctgkm0640e = "CTGKM0640E";
	
	public final static String ctgkm0641e = "CTGKM0641E";

	public final static String ctgkm0645e = "CTGKM0645E";

	/**
	 * From 0648 to 0699 nearly every key ends in I. The exceptions are ctgkm0660e and the three
	 * 09xx keys declared inside the run, so the suffix cannot be assumed from the number alone.
	 */
	public final static String ctgkm0648i = "CTGKM0648I";

	public final static String ctgkm0649i = "CTGKM0649I";

	public final static String ctgkm0650i = "CTGKM0650I";

	public final static String ctgkm0651i = "CTGKM0651I";

	public final static String ctgkm0652i = "CTGKM0652I";

	public final static String ctgkm0653i = "CTGKM0653I";

	public final static String ctgkm0654i = "CTGKM0654I";

	public final static String ctgkm0655i = "CTGKM0655I";
	
	public final static String ctgkm0656i = "CTGKM0656I";

	public final static String ctgkm0657i = "CTGKM0657I";

	public final static String ctgkm0658i = "CTGKM0658I";

	public final static String ctgkm0659i = "CTGKM0659I";
	
	public final static String ctgkm0660e = "CTGKM0660E";
	
	public final static String ctgkm0661i = "CTGKM0661I";

	public final static String ctgkm0662i = "CTGKM0662I";
	
	public final static String ctgkm0663i = "CTGKM0663I";
	
	public final static String ctgkm0664i = "CTGKM0664I";
	
	public final static String ctgkm0665i = "CTGKM0665I";
	
	public final static String ctgkm0666i = "CTGKM0666I";
	
	public final static String ctgkm0667i = "CTGKM0667I";
	
	public final static String ctgkm0668i = "CTGKM0668I";
	
	public final static String ctgkm0669i = "CTGKM0669I";
	
	public final static String ctgkm0670i = "CTGKM0670I";

	public final static String ctgkm0671i = "CTGKM0671I";

	public final static String ctgkm0672i = "CTGKM0672I";

	public final static String ctgkm0673i = "CTGKM0673I";
	
	public final static String ctgkm0674i = "CTGKM0674I";
	
	public final static String ctgkm0675i = "CTGKM0675I";

	public final static String ctgkm0676i = "CTGKM0676I";
	
	public final static String ctgkm0677i = "CTGKM0677I";

	public final static String ctgkm0678i = "CTGKM0678I";
	
	public final static String ctgkm0679i = "CTGKM0679I";
	
	public final static String ctgkm0680i = "CTGKM0680I";
	
	public final static String ctgkm0681i = "CTGKM0681I";
	
	public final static String ctgkm0682i = "CTGKM0682I";
	
	public final static String ctgkm0683i = "CTGKM0683I";
	
	public final static String ctgkm0684i = "CTGKM0684I";
	
	/**
	 * These three 09xx keys interrupt the 06xx run between 0684i and 0685i. Anyone scanning for a
	 * 09xx key has to look here as well as in the block that starts at ctgkm0928e.
	 */
	public final static String ctgkm0927i = "CTGKM0927I";

	public final static String ctgkm0929e = "CTGKM0929E";
	
	public final static String ctgkm0931e = "CTGKM0931E";

	/**
	 * Resumes the 06xx I-suffixed run right after the three 09xx keys above, carrying on in
	 * numeric order up to ctgkm0699i.
	 */
	public final static String ctgkm0685i = "CTGKM0685I";
	
	public final static String ctgkm0686i = "CTGKM0686I";

	public final static String ctgkm0687i = "CTGKM0687I";

	public final static String ctgkm0688i = "CTGKM0688I";

	public final static String ctgkm0689i = "CTGKM0689I";

	public final static String ctgkm0690i = "CTGKM0690I";

	public final static String ctgkm0691i = "CTGKM0691I";

	public final static String ctgkm0692i = "CTGKM0692I";

	public final static String ctgkm0693i = "CTGKM0693I";

	public final static String ctgkm0694i = "CTGKM0694I";

	public final static String ctgkm0695i = "CTGKM0695I";

	public final static String ctgkm0696i = "CTGKM0696I";

	public final static String ctgkm0697i = "CTGKM0697I";

	public final static String ctgkm0698i = "CTGKM0698I";

	public final static String ctgkm0699i = "CTGKM0699I";

	public final static String ctgkm0701e = "CTGKM0701E";

	public final static String ctgkm0702e = "CTGKM0702E";

	public final static String ctgkm0703e = "CTGKM0703E";

	public final static String ctgkm0704e = "CTGKM0704E";

	public final static String ctgkm0705e = "CTGKM0705E";

	public final static String ctgkm0706e = "CTGKM0706E";

	public final static String ctgkm0710i = "CTGKM0710I";

	public final static String ctgkm0711i = "CTGKM0711I";

	public final static String ctgkm0712i = "CTGKM0712I";

	public final static String ctgkm0713i = "CTGKM0713I";

	public final static String ctgkm0714i = "CTGKM0714I";

	public final static String ctgkm0715i = "CTGKM0715I";

	public final static String ctgkm0716i = "CTGKM0716I";

	public final static String ctgkm0717i = "CTGKM0717I";

	public final static String ctgkm0718i = "CTGKM0718I";

	public final static String ctgkm0719i = "CTGKM0719I";

	public final static String ctgkm0720i = "CTGKM0720I";

	public final static String ctgkm0721i = "CTGKM0721I";

	public final static String ctgkm0722i = "CTGKM0722I";

	public final static String ctgkm0723i = "CTGKM0723I";

	public final static String ctgkm0724i = "CTGKM0724I";

	public final static String ctgkm0725i = "CTGKM0725I";

	public final static String ctgkm0726i = "CTGKM0726I";

	public final static String ctgkm0727i = "CTGKM0727I";

	public final static String ctgkm0728i = "CTGKM0728I";

	public final static String ctgkm0729i = "CTGKM0729I";

	public final static String ctgkm0730i = "CTGKM0730I";

	public final static String ctgkm0731i = "CTGKM0731I";

	public final static String ctgkm0732i = "CTGKM0732I";

	public final static String ctgkm0733i = "CTGKM0733I";

	public final static String ctgkm0734i = "CTGKM0734I";

	public final static String ctgkm0735i = "CTGKM0735I";
	
	public final static String ctgkm0739e = "CTGKM0739E";
	
	public final static String ctgkm0740e = "CTGKM0740E";
	
	public final static String ctgkm0741e = "CTGKM0741E";
	
	public final static String ctgkm0742e = "CTGKM0742E";
	
	public final static String ctgkm0743e = "CTGKM0743E";
	
	public final static String ctgkm0744e = "CTGKM0744E";

	public final static String ctgkm0745e = "CTGKM0745E";
	
	public final static String ctgkm0746e = "CTGKM0746E";
	
	public final static String ctgkm0747e = "CTGKM0747E";
	
	public final static String ctgkm0748e = "CTGKM0748E";

	public final static String ctgkm0749e = "CTGKM0749E";
	
	/**
	 * Has the same digits as ctgkm0747e declared a few fields above, but it is placed after
	 * ctgkm0749e rather than next to its twin. The letter is the only difference: "CTGKM0747I"
	 * versus "CTGKM0747E".
	 */
	public final static String ctgkm0747i = "CTGKM0747I";
	
	public final static String ctgkm0750e = "CTGKM0750E";
	
	public final static String ctgkm0751e = "CTGKM0751E";
	
	public final static String ctgkm0752e = "CTGKM0752E";
	
	public final static String ctgkm0753e = "CTGKM0753E";

	public final static String ctgkm0758e = "CTGKM0758E";
	
	public final static String ctgkm0759e = "CTGKM0759E";
	
	public final static String ctgkm0760e = "CTGKM0760E";
	
	public final static String ctgkm0761e = "CTGKM0761E";

	public final static String ctgkm0770i = "CTGKM0770I";
	
	public final static String ctgkm0771i = "CTGKM0771I";
	
	public final static String ctgkm0772i = "CTGKM0772I";
	
	public final static String ctgkm0773i = "CTGKM0773I";
	
	public final static String ctgkm0774i = "CTGKM0774I";
	
	public final static String ctgkm0776w = "CTGKM0776W";
	
	public final static String ctgkm0775e = "CTGKM0775E";

	public final static String ctgkm0800e = "CTGKM0800E";

	public final static String ctgkm0801e = "CTGKM0801E";

	public final static String ctgkm0802e = "CTGKM0802E";

	public final static String ctgkm0803e = "CTGKM0803E";

	public final static String ctgkm0804e = "CTGKM0804E";

	public final static String ctgkm0805e = "CTGKM0805E";

	public final static String ctgkm0806e = "CTGKM0806E";

	public final static String ctgkm0807e = "CTGKM0807E";

	public final static String ctgkm0808e = "CTGKM0808E";

	public final static String ctgkm0809e = "CTGKM0809E";

	/**
	 * The keys 0850e to 0855e each have a twin, 0850i to 0855i, declared further down. For
	 * example, "CTGKM0850E" and "CTGKM0850I" differ only in the last character, so swapping one
	 * field for the other silently selects a different message.
	 */
	public final static String ctgkm0850e = "CTGKM0850E";

	public final static String ctgkm0851e = "CTGKM0851E";

	public final static String ctgkm0852e = "CTGKM0852E";

	public final static String ctgkm0853e = "CTGKM0853E";

	public final static String ctgkm0854e = "CTGKM0854E";

	public final static String ctgkm0855e = "CTGKM0855E";

	/**
	 * The 0810 to 0828 I-suffixed keys follow the 0850 E-suffixed block. The 08xx range therefore
	 * runs out of numeric order here.
	 */
	public final static String ctgkm0810i = "CTGKM0810I";

	public final static String ctgkm0811i = "CTGKM0811I";

	public final static String ctgkm0812i = "CTGKM0812I";

	public final static String ctgkm0813i = "CTGKM0813I";

	public final static String ctgkm0814i = "CTGKM0814I";

	public final static String ctgkm0815i = "CTGKM0815I";

	public final static String ctgkm0816i = "CTGKM0816I";

	public final static String ctgkm0817i = "CTGKM0817I";

	public final static String ctgkm0818i = "CTGKM0818I";

	public final static String ctgkm0819i = "CTGKM0819I";

	public final static String ctgkm0820i = "CTGKM0820I";

	public final static String ctgkm0821i = "CTGKM0821I";

	public final static String ctgkm0822i = "CTGKM0822I";

	public final static String ctgkm0823i = "CTGKM0823I";

	public final static String ctgkm0824i = "CTGKM0824I";

	public final static String ctgkm0825i = "CTGKM0825I";

	public final static String ctgkm0826i = "CTGKM0826I";

	public final static String ctgkm0827i = "CTGKM0827I";

	public final static String ctgkm0828i = "CTGKM0828I";

	public final static String ctgkm0830e = "CTGKM0830E";

	public final static String ctgkm0831e = "CTGKM0831E";

	public final static String ctgkm0832e = "CTGKM0832E";

	public final static String ctgkm0833e = "CTGKM0833E";

	public final static String ctgkm0834e = "CTGKM0834E";

	public final static String ctgkm0835e = "CTGKM0835E";
	
	public final static String ctgkm0836e = "CTGKM0836E";
	
	public final static String ctgkm0837e = "CTGKM0837E";
	
	public final static String ctgkm0838e = "CTGKM0838E";
	
	public final static String ctgkm0839e = "CTGKM0839E";
	
	public final static String ctgkm0840i = "CTGKM0840I";
	
	public final static String ctgkm0841i = "CTGKM0841I";
	
	public final static String ctgkm0842i = "CTGKM0842I";
	
	public final static String ctgkm0843i = "CTGKM0843I";
	
	public final static String ctgkm0844i = "CTGKM0844I";
	
	public final static String ctgkm0845i = "CTGKM0845I";
	
	public final static String ctgkm0846i = "CTGKM0846I";
	
	public final static String ctgkm0847e = "CTGKM0847E";
	
	public final static String ctgkm0848e = "CTGKM0848E";
	
	public final static String ctgkm0849i = "CTGKM0849I";
	
	public final static String ctgkm0850i = "CTGKM0850I";

	public final static String ctgkm0851i = "CTGKM0851I";

	public final static String ctgkm0852i = "CTGKM0852I";

	public final static String ctgkm0853i = "CTGKM0853I";

	public final static String ctgkm0854i = "CTGKM0854I";

	public final static String ctgkm0855i = "CTGKM0855I";

	public final static String ctgkm0856i = "CTGKM0856I";

	public final static String ctgkm0857i = "CTGKM0857I";
	
	public final static String ctgkm0860i = "CTGKM0860I";
	
	public final static String ctgkm0861i = "CTGKM0861I";
	
	public final static String ctgkm0862i = "CTGKM0862I";
	
	public final static String ctgkm0863i = "CTGKM0863I";
	
	public final static String ctgkm0864i = "CTGKM0864I";
	
	public final static String ctgkm0865i = "CTGKM0865I";
	
	public final static String ctgkm0866i = "CTGKM0866I";
	
	public final static String ctgkm0867i = "CTGKM0867I";
	
	public final static String ctgkm0868i = "CTGKM0868I";
	
	public final static String ctgkm0869i = "CTGKM0869I";

	/**
	 * ctgkm0900e and the next field, ctgkm0900i, share the digits 0900 and stand side by side, a
	 * twin of the same kind as the 0850 pair.
	 */
	public final static String ctgkm0900e = "CTGKM0900E";

	public final static String ctgkm0900i = "CTGKM0900I";

	public final static String ctgkm0901i = "CTGKM0901I";

	public final static String ctgkm0902i = "CTGKM0902I";

	public final static String ctgkm0903i = "CTGKM0903I";

	public final static String ctgkm0904i = "CTGKM0904I";

	public final static String ctgkm0905i = "CTGKM0905I";

	public final static String ctgkm0906i = "CTGKM0906I";

	public final static String ctgkm0907i = "CTGKM0907I";

	public final static String ctgkm0908i = "CTGKM0908I";

	public final static String ctgkm0909i = "CTGKM0909I";

	/**
	 * The closing letters alternate from 0914 to 0918: W, E, W, E, W. After this stretch
	 * ctgkm0910i comes out of numeric order.
	 */
	public final static String ctgkm0914w = "CTGKM0914W";

	public final static String ctgkm0915e = "CTGKM0915E";

	public final static String ctgkm0916w = "CTGKM0916W";

	public final static String ctgkm0917e = "CTGKM0917E";

	public final static String ctgkm0918w = "CTGKM0918W";

	public final static String ctgkm0910i = "CTGKM0910I";

	/**
	 * Completes the 0000 trio with ctgkm0000e at the top of the class. ctgkm0000i follows
	 * directly, so all three letter variants of 0000 exist.
	 */
	public final static String ctgkm0000w = "CTGKM0000W";

	public final static String ctgkm0000i = "CTGKM0000I";

	public final static String ctgkm0500i = "CTGKM0500I";

	public final static String ctgkm0501i = "CTGKM0501I";

	public final static String ctgkm0503i = "CTGKM0503I";
	
	public final static String ctgkm0504i = "CTGKM0504I";
	
	public final static String ctgkm0505i = "CTGKM0505I";
	
	public final static String ctgkm0506i = "CTGKM0506I";
	
	public final static String ctgkm0507i = "CTGKM0507I";
	
	public final static String ctgkm0508i = "CTGKM0508I";
	
	public final static String ctgkm0509i = "CTGKM0509I";
	
	public final static String ctgkm0510i = "CTGKM0510I";
	
	public final static String ctgkm0511i = "CTGKM0511I";
	
	public final static String ctgkm0512i = "CTGKM0512I";
	
	public final static String ctgkm0513i = "CTGKM0513I";
	
	public final static String ctgkm0514i = "CTGKM0514I";
	
	public final static String ctgkm0515i = "CTGKM0515I";
	
	public final static String ctgkm0516i = "CTGKM0516I";
	
	public final static String ctgkm0517i = "CTGKM0517I";
	
	public final static String ctgkm0518i = "CTGKM0518I";
	
	public final static String ctgkm0519i = "CTGKM0519I";
	
	public final static String ctgkm0520i = "CTGKM0520I";

	/**
	 * In the 01xx group the closing letter changes from field to field, with ctgkm0105i and
	 * ctgkm0107i sitting between E keys. The letter cannot be inferred from the number, only read
	 * from the declaration.
	 */
	public final static String ctgkm0100e = "CTGKM0100E";

	public final static String ctgkm0101e = "CTGKM0101E";

	public final static String ctgkm0102e = "CTGKM0102E";

	public final static String ctgkm0103e = "CTGKM0103E";

	public final static String ctgkm0104e = "CTGKM0104E";

	public final static String ctgkm0105i = "CTGKM0105I";

	public final static String ctgkm0106e = "CTGKM0106E";

	public final static String ctgkm0107i = "CTGKM0107I";

	public final static String ctgkm0108e = "CTGKM0108E";

	public final static String ctgkm0110e = "CTGKM0110E";

	public final static String ctgkm0111e = "CTGKM0111E";

	public final static String ctgkm0112e = "CTGKM0112E";

	public final static String ctgkm0113e = "CTGKM0113E";

	public final static String ctgkm0114e = "CTGKM0114E";

	public final static String ctgkm0115e = "CTGKM0115E";

	public final static String ctgkm0116e = "CTGKM0116E";

	public final static String ctgkm0117e = "CTGKM0117E";
	
	public final static String ctgkm0118e = "CTGKM0118E";
	
	public final static String ctgkm0119e = "CTGKM0119E";
	
	public final static String ctgkm0120e = "CTGKM0120E";

	/**
	 * ctgkm0200e and ctgkm0200i, then ctgkm0201e and ctgkm0201i, are declared as adjacent pairs
	 * with equal digits. After them the 02xx run continues mostly with E keys up to ctgkm0265i.
	 */
	public final static String ctgkm0200e = "CTGKM0200E";
	
	public final static String ctgkm0200i = "CTGKM0200I";
	
	public final static String ctgkm0201e = "CTGKM0201E";
	
	public final static String ctgkm0201i = "CTGKM0201I";

	public final static String ctgkm0202e = "CTGKM0202E";
	
	public final static String ctgkm0203e = "CTGKM0203E";
	
	public final static String ctgkm0205e = "CTGKM0205E";

	public final static String ctgkm0206e = "CTGKM0206E";

	public final static String ctgkm0207e = "CTGKM0207E";

	public final static String ctgkm0208e = "CTGKM0208E";

	public final static String ctgkm0209e = "CTGKM0209E";
	
	public final static String ctgkm0210e = "CTGKM0210E";
	
	public final static String ctgkm0211e = "CTGKM0211E";

	public final static String ctgkm0212i = "CTGKM0212I";

	public final static String ctgkm0213i = "CTGKM0213I";

	public final static String ctgkm0214e = "CTGKM0214E";

	public final static String ctgkm0215e = "CTGKM0215E";

	public final static String ctgkm0216e = "CTGKM0216E";

	public final static String ctgkm0217e = "CTGKM0217E";

	public final static String ctgkm0218e = "CTGKM0218E";

	public final static String ctgkm0219e = "CTGKM0219E";

	public final static String ctgkm0220e = "CTGKM0220E";

	public final static String ctgkm0221e = "CTGKM0221E";

	public final static String ctgkm0222e = "CTGKM0222E";

	public final static String ctgkm0223e = "CTGKM0223E";

	public final static String ctgkm0224e = "CTGKM0224E";

	public final static String ctgkm0225e = "CTGKM0225E";

	public final static String ctgkm0226e = "CTGKM0226E";

	public final static String ctgkm0227e = "CTGKM0227E";

	public final static String ctgkm0228e = "CTGKM0228E";

	public final static String ctgkm0229e = "CTGKM0229E";
	
	public final static String ctgkm0230e = "CTGKM0230E";
	
	public final static String ctgkm0231e = "CTGKM0231E";
	
	public final static String ctgkm0232e = "CTGKM0232E";
	
	public final static String ctgkm0233e = "CTGKM0233E";
	
	public final static String ctgkm0234e = "CTGKM0234E";
	
	public final static String ctgkm0235e = "CTGKM0235E";
	
	public final static String ctgkm0236e = "CTGKM0236E";
	
	public final static String ctgkm0237e = "CTGKM0237E";
	
	public final static String ctgkm0238e = "CTGKM0238E";
	
	public final static String ctgkm0239e = "CTGKM0239E";
	
	public final static String ctgkm0240e = "CTGKM0240E";
	
	public final static String ctgkm0241i = "CTGKM0241I";
	
	public final static String ctgkm0242e = "CTGKM0242E";
	
	public final static String ctgkm0243i = "CTGKM0243I";
	
	public final static String ctgkm0244e = "CTGKM0244E";
	
	public final static String ctgkm0245e = "CTGKM0245E";
	
	public final static String ctgkm0246e = "CTGKM0246E";
	
	public final static String ctgkm0247e = "CTGKM0247E";
	
	public final static String ctgkm0248e = "CTGKM0248E";
	
	public final static String ctgkm0249e = "CTGKM0249E";
	
	public final static String ctgkm0250e = "CTGKM0250E";
	
	public final static String ctgkm0251e = "CTGKM0251E";
	
	public final static String ctgkm0252e = "CTGKM0252E";
	
	public final static String ctgkm0253e = "CTGKM0253E";
	
	public final static String ctgkm0254i = "CTGKM0254I";
	
	public final static String ctgkm0255e = "CTGKM0255E";
	
	public final static String ctgkm0256e = "CTGKM0256E";
	
	public final static String ctgkm0257e = "CTGKM0257E";
	
	public final static String ctgkm0258e = "CTGKM0258E";
	
	public final static String ctgkm0259e = "CTGKM0259E";
	
	public final static String ctgkm0260e = "CTGKM0260E";
	
	public final static String ctgkm0261e = "CTGKM0261E";
	
	public final static String ctgkm0262e = "CTGKM0262E";
	
	public final static String ctgkm0263e = "CTGKM0263E";
	
	public final static String ctgkm0264i = "CTGKM0264I";
	
	public final static String ctgkm0265i = "CTGKM0265I";

	/**
	 * Starts a run of E keys from 3020 up to 3107. There is no 3108 field, and the run resumes at
	 * ctgkm3109e through ctgkm3111e, with ctgkm3112e declared far earlier in the file.
	 */
	public final static String ctgkm3020e = "CTGKM3020E";

	public final static String ctgkm3021e = "CTGKM3021E";

	public final static String ctgkm3022e = "CTGKM3022E";

	public final static String ctgkm3023e = "CTGKM3023E";

	public final static String ctgkm3024e = "CTGKM3024E";

	public final static String ctgkm3025e = "CTGKM3025E";

	public final static String ctgkm3026e = "CTGKM3026E";

	public final static String ctgkm3027e = "CTGKM3027E";

	public final static String ctgkm3028e = "CTGKM3028E";

	public final static String ctgkm3029e = "CTGKM3029E";

	public final static String ctgkm3030e = "CTGKM3030E";

	public final static String ctgkm3031e = "CTGKM3031E";

	public final static String ctgkm3032e = "CTGKM3032E";

	public final static String ctgkm3033e = "CTGKM3033E";

	public final static String ctgkm3034e = "CTGKM3034E";

	public final static String ctgkm3035e = "CTGKM3035E";
	
	public final static String ctgkm3036e = "CTGKM3036E";
	
	public final static String ctgkm3037e = "CTGKM3037E";
	
	public final static String ctgkm3038e = "CTGKM3038E";
	
	public final static String ctgkm3039e = "CTGKM3039E";
	
	public final static String ctgkm3040e = "CTGKM3040E";
	
	public final static String ctgkm3041e = "CTGKM3041E";
	
	public final static String ctgkm3042e = "CTGKM3042E";
	
	public final static String ctgkm3043e = "CTGKM3043E";
	
	public final static String ctgkm3044e = "CTGKM3044E";
	
	public final static String ctgkm3045e = "CTGKM3045E";
	
	public final static String ctgkm3046e = "CTGKM3046E";
	
	public final static String ctgkm3047e = "CTGKM3047E";

	public final static String ctgkm3048e = "CTGKM3048E";

	public final static String ctgkm3049e = "CTGKM3049E";

	public final static String ctgkm3050e = "CTGKM3050E";

	public final static String ctgkm3051e = "CTGKM3051E";

	public final static String ctgkm3052e = "CTGKM3052E";

	public final static String ctgkm3053e = "CTGKM3053E";

	public final static String ctgkm3054e = "CTGKM3054E";

	public final static String ctgkm3055e = "CTGKM3055E";

	public final static String ctgkm3056e = "CTGKM3056E";

	public final static String ctgkm3057e = "CTGKM3057E";
	
	public final static String ctgkm3058e = "CTGKM3058E";
	
	public final static String ctgkm3059e = "CTGKM3059E";
	
	public final static String ctgkm3060e = "CTGKM3060E";
	
	public final static String ctgkm3061e = "CTGKM3061E";
	
	public final static String ctgkm3062e = "CTGKM3062E";
	
	public final static String ctgkm3063e = "CTGKM3063E";
	
	public final static String ctgkm3064e = "CTGKM3064E";
	
	public final static String ctgkm3065e = "CTGKM3065E";
	
	public final static String ctgkm3066e = "CTGKM3066E";
	
	public final static String ctgkm3067e = "CTGKM3067E";
	
	public final static String ctgkm3068e = "CTGKM3068E";
	
	public final static String ctgkm3069e = "CTGKM3069E";
	
	public final static String ctgkm3070e = "CTGKM3070E";
	
	public final static String ctgkm3071e = "CTGKM3071E";
	
	public final static String ctgkm3072e = "CTGKM3072E";
	
	public final static String ctgkm3073e = "CTGKM3073E";

	public final static String ctgkm3074e = "CTGKM3074E";

	public final static String ctgkm3075e = "CTGKM3075E";

	public final static String ctgkm3076e = "CTGKM3076E";

	public final static String ctgkm3077e = "CTGKM3077E";

	public final static String ctgkm3078e = "CTGKM3078E";

	public final static String ctgkm3079e = "CTGKM3079E";

	public final static String ctgkm3080e = "CTGKM3080E";

	public final static String ctgkm3081e = "CTGKM3081E";

	public final static String ctgkm3082e = "CTGKM3082E";

	public final static String ctgkm3083e = "CTGKM3083E";

	public final static String ctgkm3084e = "CTGKM3084E";

	public final static String ctgkm3085e = "CTGKM3085E";

	public final static String ctgkm3086e = "CTGKM3086E";

	public final static String ctgkm3087e = "CTGKM3087E";

	public final static String ctgkm3088e = "CTGKM3088E";

	public final static String ctgkm3089e = "CTGKM3089E";

	public final static String ctgkm3090e = "CTGKM3090E";
	
	public final static String ctgkm3091e = "CTGKM3091E";
	
	public final static String ctgkm3092e = "CTGKM3092E";
	
	public final static String ctgkm3093e = "CTGKM3093E";
	
	public final static String ctgkm3094e = "CTGKM3094E";
	
	public final static String ctgkm3095e = "CTGKM3095E";
	
	public final static String ctgkm3096e = "CTGKM3096E";
	
	public final static String ctgkm3097e = "CTGKM3097E";
	
	public final static String ctgkm3098e = "CTGKM3098E";
	
	public final static String ctgkm3099e = "CTGKM3099E";
	
	public final static String ctgkm3100e = "CTGKM3100E";

	public final static String ctgkm3101e = "CTGKM3101E";

	public final static String ctgkm3102e = "CTGKM3102E";

	public final static String ctgkm3103e = "CTGKM3103E";

	public final static String ctgkm3104e = "CTGKM3104E";

	public final static String ctgkm3105e = "CTGKM3105E";

	public final static String ctgkm3106e = "CTGKM3106E";

	public final static String ctgkm3107e = "CTGKM3107E";
	
	public final static String ctgkm3109e = "CTGKM3109E";

	public final static String ctgkm3110e = "CTGKM3110E";

	public final static String ctgkm3111e = "CTGKM3111E";

	/**
	 * ctgkm1100e and ctgkm1101e have I-suffixed twins, ctgkm1100i and ctgkm1101i, declared after
	 * the CTGKS family. The two halves of each pair are widely separated.
	 */
	public final static String ctgkm1100e = "CTGKM1100E";

	public final static String ctgkm1101e = "CTGKM1101E";

	/**
	 * Every key from 1500 to 1563 in this block ends in E except ctgkm1518i and ctgkm1519i. A
	 * caller relying on the letter must check those two by name.
	 */
	public final static String ctgkm1500e = "CTGKM1500E";

	public final static String ctgkm1501e = "CTGKM1501E";

	public final static String ctgkm1502e = "CTGKM1502E";

	public final static String ctgkm1503e = "CTGKM1503E";

	public final static String ctgkm1504e = "CTGKM1504E";

	public final static String ctgkm1505e = "CTGKM1505E";

	public final static String ctgkm1506e = "CTGKM1506E";

	public final static String ctgkm1507e = "CTGKM1507E";

	public final static String ctgkm1508e = "CTGKM1508E";

	public final static String ctgkm1509e = "CTGKM1509E";

	public final static String ctgkm1510e = "CTGKM1510E";

	public final static String ctgkm1511e = "CTGKM1511E";

	public final static String ctgkm1512e = "CTGKM1512E";

	public final static String ctgkm1513e = "CTGKM1513E";

	public final static String ctgkm1514e = "CTGKM1514E";

	public final static String ctgkm1515e = "CTGKM1515E";

	public final static String ctgkm1516e = "CTGKM1516E";

	public final static String ctgkm1517e = "CTGKM1517E";

	public final static String ctgkm1518i = "CTGKM1518I";

	public final static String ctgkm1519i = "CTGKM1519I";

	public final static String ctgkm1520e = "CTGKM1520E";

	public final static String ctgkm1521e = "CTGKM1521E";

	public final static String ctgkm1522e = "CTGKM1522E";

	public final static String ctgkm1523e = "CTGKM1523E";

	public final static String ctgkm1524e = "CTGKM1524E";

	public final static String ctgkm1525e = "CTGKM1525E";
	
	public final static String ctgkm1526e = "CTGKM1526E";

	public final static String ctgkm1527e = "CTGKM1527E";
	
	public final static String ctgkm1528e = "CTGKM1528E";
	
	public final static String ctgkm1529e = "CTGKM1529E";
	
	public final static String ctgkm1530e = "CTGKM1530E";
	
	public final static String ctgkm1531e = "CTGKM1531E";
	
	public final static String ctgkm1532e = "CTGKM1532E";
	
	public final static String ctgkm1533e = "CTGKM1533E";
	
	public final static String ctgkm1534e = "CTGKM1534E";
	
	public final static String ctgkm1535e = "CTGKM1535E";
	
	public final static String ctgkm1536e = "CTGKM1536E";
	
	public final static String ctgkm1537e = "CTGKM1537E";
	
	public final static String ctgkm1538e = "CTGKM1538E";
	
	public final static String ctgkm1539e = "CTGKM1539E";
	
	public final static String ctgkm1540e = "CTGKM1540E";
	
	public final static String ctgkm1541e = "CTGKM1541E";
	
	public final static String ctgkm1542e = "CTGKM1542E";
	
	public final static String ctgkm1543e = "CTGKM1543E";
	
	public final static String ctgkm1544e = "CTGKM1544E";
	
	public final static String ctgkm1545e = "CTGKM1545E";
	
	public final static String ctgkm1546e = "CTGKM1546E";
	
	public final static String ctgkm1547e = "CTGKM1547E";
	
	public final static String ctgkm1548e = "CTGKM1548E";
	
	public final static String ctgkm1549e = "CTGKM1549E";
	
	public final static String ctgkm1550e = "CTGKM1550E";
	
	public final static String ctgkm1551e = "CTGKM1551E";
	
	public final static String ctgkm1552e = "CTGKM1552E";
	
	public final static String ctgkm1553e = "CTGKM1553E";
	
	public final static String ctgkm1554e = "CTGKM1554E";
	
	public final static String ctgkm1555e = "CTGKM1555E";
	
	public final static String ctgkm1556e = "CTGKM1556E";
	
	public final static String ctgkm1557e = "CTGKM1557E";
	
	public final static String ctgkm1558e = "CTGKM1558E";
	
	public final static String ctgkm1559e = "CTGKM1559E";
	
	public final static String ctgkm1560e = "CTGKM1560E";
	
	public final static String ctgkm1561e = "CTGKM1561E";
	
	public final static String ctgkm1562e = "CTGKM1562E";
	
	public final static String ctgkm1563e = "CTGKM1563E";
	
	/**
	 * This 33xx key sits between ctgkm1563e and ctgkm1600i. Its twin with the same digits,
	 * ctgkm3340i, appears much later among the other 33xx keys.
	 */
	public final static String ctgkm3340e = "CTGKM3340E";
	
	/**
	 * The keys 1600 to 1630 form a consecutive run that all end in I, with no gaps and no other
	 * letter inside it.
	 */
	public final static String ctgkm1600i = "CTGKM1600I";
	
	public final static String ctgkm1601i = "CTGKM1601I";
	
	public final static String ctgkm1602i = "CTGKM1602I";
	
	public final static String ctgkm1603i = "CTGKM1603I";
	
	public final static String ctgkm1604i = "CTGKM1604I";
	
	public final static String ctgkm1605i = "CTGKM1605I";
	
	public final static String ctgkm1606i = "CTGKM1606I";
	
	public final static String ctgkm1607i = "CTGKM1607I";
	
	public final static String ctgkm1608i = "CTGKM1608I";
	
	public final static String ctgkm1609i = "CTGKM1609I";
	
	public final static String ctgkm1610i = "CTGKM1610I";
	
	public final static String ctgkm1611i = "CTGKM1611I";
	
	public final static String ctgkm1612i = "CTGKM1612I";
	
	public final static String ctgkm1613i = "CTGKM1613I";
	
	public final static String ctgkm1614i = "CTGKM1614I";
	
	public final static String ctgkm1615i = "CTGKM1615I";
	
	public final static String ctgkm1616i = "CTGKM1616I";
	
	public final static String ctgkm1617i = "CTGKM1617I";
	
	public final static String ctgkm1618i = "CTGKM1618I";
	
	public final static String ctgkm1619i = "CTGKM1619I";
	
	public final static String ctgkm1620i = "CTGKM1620I";
	
	public final static String ctgkm1621i = "CTGKM1621I";
	
	public final static String ctgkm1622i = "CTGKM1622I";
	
	public final static String ctgkm1623i = "CTGKM1623I";
	
	public final static String ctgkm1624i = "CTGKM1624I";
	
	public final static String ctgkm1625i = "CTGKM1625I";
	
	public final static String ctgkm1626i = "CTGKM1626I";
	
	public final static String ctgkm1627i = "CTGKM1627I";
	
	public final static String ctgkm1628i = "CTGKM1628I";
	
	public final static String ctgkm1629i = "CTGKM1629I";
	
	public final static String ctgkm1630i = "CTGKM1630I";
	
	/**
	 * ctgkm4000e and ctgkm4001e are the only 40xx keys in the class, and they sit just before the
	 * change of family to CTGKS.
	 */
	public final static String ctgkm4000e = "CTGKM4000E";
	
	public final static String ctgkm4001e = "CTGKM4001E";
	
	/**
	 * First key of the CTGKS family. Field names switch from ctgkm to ctgks, and values keep the
	 * same shape with S in place of M. "CTGKS0000E" and "CTGKM0000E" are different strings, so the
	 * two families never compare equal.
	 */
	public final static String ctgks0000e = "CTGKS0000E";

	public final static String ctgks0001e = "CTGKS0001E";

	public final static String ctgks0002e = "CTGKS0002E";

	public final static String ctgks0003e = "CTGKS0003E";

	public final static String ctgks0004e = "CTGKS0004E";

	public final static String ctgks0005e = "CTGKS0005E";

	public final static String ctgks0006e = "CTGKS0006E";

	public final static String ctgks0007e = "CTGKS0007E";

	public final static String ctgks0008e = "CTGKS0008E";

	public final static String ctgks0009e = "CTGKS0009E";

	public final static String ctgks0010e = "CTGKS0010E";

	public final static String ctgks0011e = "CTGKS0011E";

	public final static String ctgks0012e = "CTGKS0012E";

	public final static String ctgks0013e = "CTGKS0013E";

	public final static String ctgks0014e = "CTGKS0014E";

	public final static String ctgks0015e = "CTGKS0015E";

	public final static String ctgks0016e = "CTGKS0016E";

	public final static String ctgks0017e = "CTGKS0017E";

	public final static String ctgks0018e = "CTGKS0018E";

	public final static String ctgks0019e = "CTGKS0019E";

	public final static String ctgks0021e = "CTGKS0021E";

	public final static String ctgks0022e = "CTGKS0022E";

	public final static String ctgks0023e = "CTGKS0023E";
	
	public final static String ctgks0024e = "CTGKS0024E";

	public final static String ctgks0025e = "CTGKS0025E";

	public final static String ctgks0026e = "CTGKS0026E";

	public final static String ctgks0027e = "CTGKS0027E";

	public final static String ctgks0028e = "CTGKS0028E";

	public final static String ctgks0029e = "CTGKS0029E";

	public final static String ctgks0030e = "CTGKS0030E";

	public final static String ctgks0031e = "CTGKS0031E";
	
	public final static String ctgks0032e = "CTGKS0032E";
	
	public final static String ctgks0033e = "CTGKS0033E";
	
	public final static String ctgks0034e = "CTGKS0034E";
	
	public final static String ctgks0035e = "CTGKS0035E";
	
	public final static String ctgks0036e = "CTGKS0036E";
	
	public final static String ctgks0037e = "CTGKS0037E";
	
	public final static String ctgks0038e = "CTGKS0038E";
	
	public final static String ctgks0039e = "CTGKS0039E";
	
	public final static String ctgks0040e = "CTGKS0040E";
	
	public final static String ctgks0041e = "CTGKS0041E";
	
	public final static String ctgks0042e = "CTGKS0042E";
	
	public final static String ctgks0043e = "CTGKS0043E";
	
	public final static String ctgks0044e = "CTGKS0044E";
	
	public final static String ctgks0045e = "CTGKS0045E";
	
	public final static String ctgks0046e = "CTGKS0046E";
	
	public final static String ctgks0047e = "CTGKS0047E";
	
	public final static String ctgks0048e = "CTGKS0048E";
	
	public final static String ctgks0049e = "CTGKS0049E";
	
	public final static String ctgks0050e = "CTGKS0050E";
	
	public final static String ctgks0051e = "CTGKS0051E";
	
	public final static String ctgks0052e = "CTGKS0052E";
	
	public final static String ctgks0053e = "CTGKS0053E";
	
	public final static String ctgks0054e = "CTGKS0054E";
	
	public final static String ctgks0055e = "CTGKS0055E";
	
	public final static String ctgks0056e = "CTGKS0056E";
	
	public final static String ctgks0057e = "CTGKS0057E";
	
	public final static String ctgks0058e = "CTGKS0058E";
	
	public final static String ctgks0059e = "CTGKS0059E";
	
	public final static String ctgks0060e = "CTGKS0060E";
	
	public final static String ctgks0061e = "CTGKS0061E";
	
	public final static String ctgks0062e = "CTGKS0062E";
	
	public final static String ctgks0063e = "CTGKS0063E";
	
	public final static String ctgks0064e = "CTGKS0064E";
	
	public final static String ctgks0065e = "CTGKS0065E";
	
	public final static String ctgks0066e = "CTGKS0066E";
	
	public final static String ctgks0067e = "CTGKS0067E";
	
	public final static String ctgks0068e = "CTGKS0068E";
	
	public final static String ctgks0069e = "CTGKS0069E";
	
	public final static String ctgks0070e = "CTGKS0070E";
	
	public final static String ctgks0071e = "CTGKS0071E";
	
	public final static String ctgks0072e = "CTGKS0072E";
	
	public final static String ctgks0073e = "CTGKS0073E";
	
	public final static String ctgks0074e = "CTGKS0074E";
	
	public final static String ctgks0075e = "CTGKS0075E";
	
	public final static String ctgks0076e = "CTGKS0076E";
	
	public final static String ctgks0077e = "CTGKS0077E";
	
	public final static String ctgks0078e = "CTGKS0078E";
	
	public final static String ctgks0079e = "CTGKS0079E";
	
	public final static String ctgks0080e = "CTGKS0080E";
	
	public final static String ctgks0081e = "CTGKS0081E";
	
	/**
	 * A CTGKM key placed among the CTGKS keys. Both its field name and its value use the M form,
	 * so it is reached as ctgkm0082e even though it sits inside the ctgks sequence.
	 */
	public final static String ctgkm0082e = "CTGKM0082E";
	
	/**
	 * ctgks0001e, ctgks0001w and ctgks0001i share the digits 0001. The I-suffixed keys that
	 * follow, up to ctgks0012i, mirror the E keys ctgks0002e to ctgks0012e declared above.
	 */
	public final static String ctgks0001w = "CTGKS0001W";
	
	public final static String ctgks0001i = "CTGKS0001I";

	public final static String ctgks0002i = "CTGKS0002I";

	public final static String ctgks0003i = "CTGKS0003I";

	public final static String ctgks0004i = "CTGKS0004I";

	public final static String ctgks0005i = "CTGKS0005I";

	public final static String ctgks0006i = "CTGKS0006I";

	public final static String ctgks0007i = "CTGKS0007I";

	public final static String ctgks0008i = "CTGKS0008I";

	public final static String ctgks0009i = "CTGKS0009I";

	public final static String ctgks0010i = "CTGKS0010I";

	public final static String ctgks0011i = "CTGKS0011I";

	public final static String ctgks0012i = "CTGKS0012I";

	/**
	 * ctgks0100e has twins ctgks0100w and ctgks0100i declared later, and ctgks0101e has
	 * ctgks0101i. As elsewhere, only the closing letter separates each pair.
	 */
	public final static String ctgks0100e = "CTGKS0100E";

	public final static String ctgks0101e = "CTGKS0101E";

	public final static String ctgks0102e = "CTGKS0102E";

	public final static String ctgks0103e = "CTGKS0103E";

	public final static String ctgks0104e = "CTGKS0104E";

	public final static String ctgks0105e = "CTGKS0105E";

	public final static String ctgks0106e = "CTGKS0106E";

	public final static String ctgks0107e = "CTGKS0107E";

	public final static String ctgks0108e = "CTGKS0108E";

	public final static String ctgks0109e = "CTGKS0109E";

	public final static String ctgks0110e = "CTGKS0110E";

	public final static String ctgks0111e = "CTGKS0111E";

	public final static String ctgks0112e = "CTGKS0112E";

	public final static String ctgks0113e = "CTGKS0113E";

	public final static String ctgks0114e = "CTGKS0114E";

	public final static String ctgks0115e = "CTGKS0115E";
		
	public final static String ctgks0116e = "CTGKS0116E";

	public final static String ctgks0117e = "CTGKS0117E";

	public final static String ctgks0118e = "CTGKS0118E";

	public final static String ctgks0119e = "CTGKS0119E";

	public final static String ctgks0120e = "CTGKS0120E";

	public final static String ctgks0121e = "CTGKS0121E";
	
	public final static String ctgks0122e = "CTGKS0122E";
	
	public final static String ctgks0123e = "CTGKS0123E";
	
	public final static String ctgks0124e = "CTGKS0124E";
	
	public final static String ctgks0125e = "CTGKS0125E";

	public final static String ctgks0126e = "CTGKS0126E";
	
	public final static String ctgks0127e = "CTGKS0127E";
	
	public final static String ctgks0128e = "CTGKS0128E";
	
	public final static String ctgks0129e = "CTGKS0129E";
	
	public final static String ctgks0130e = "CTGKS0130E";

	public final static String ctgks0131e = "CTGKS0131E";
	
	public final static String ctgks0132e = "CTGKS0132E";
	
	public final static String ctgks0133e = "CTGKS0133E";
	
	public final static String ctgks0134e = "CTGKS0134E";
	
	public final static String ctgks0135e = "CTGKS0135E";

	public final static String ctgks0136e = "CTGKS0136E";

	public final static String ctgks0137e = "CTGKS0137E";
	
	public final static String ctgks0138e = "CTGKS0138E";
	
	public final static String ctgks0139e = "CTGKS0139E";

	public final static String ctgks0140e = "CTGKS0140E";

	public final static String ctgks0141e = "CTGKS0141E";
	
	public final static String ctgks0142e = "CTGKS0142E";
	
	public final static String ctgks0143e = "CTGKS0143E";
	
	/**
	 * Numbering jumps from 0143 to 0146 here. The keys that follow, ctgks0100w, ctgks0100i,
	 * ctgks0101i and ctgks0202i, step back and forward in number before ctgks0148w continues the
	 * sequence.
	 */
	public final static String ctgks0146e = "CTGKS0146E";

	public final static String ctgks0147e = "CTGKS0147E";

	public final static String ctgks0100w = "CTGKS0100W";

	public final static String ctgks0100i = "CTGKS0100I";
	
	public final static String ctgks0101i = "CTGKS0101I";
	
	public final static String ctgks0202i = "CTGKS0202I";

	public final static String ctgks0148w = "CTGKS0148W";

	public final static String ctgks0149e = "CTGKS0149E";

	public final static String ctgks0150e = "CTGKS0150E";

	public final static String ctgks0151i = "CTGKS0151I";

	public final static String ctgks0152i = "CTGKS0152I";

	public final static String ctgks0153i = "CTGKS0153I";

	public final static String ctgks0154i = "CTGKS0154I";

	public final static String ctgks0155e = "CTGKS0155E";

	public final static String ctgks0156i = "CTGKS0156I";

	public final static String ctgks0157i = "CTGKS0157I";

	public final static String ctgks0158w = "CTGKS0158W";

	public final static String ctgks0159i = "CTGKS0159I";

	public final static String ctgks0160e = "CTGKS0160E";

	public final static String ctgks0161i = "CTGKS0161I";

	public final static String ctgks0162i = "CTGKS0162I";

	public final static String ctgks0163e = "CTGKS0163E";

	public final static String ctgks0164e = "CTGKS0164E";

	public final static String ctgks0165e = "CTGKS0165E";

	public final static String ctgks0166i = "CTGKS0166I";

	public final static String ctgks0167i = "CTGKS0167I";

	public final static String ctgks0168e = "CTGKS0168E";

	public final static String ctgks0169i = "CTGKS0169I";

	public final static String ctgks0170i = "CTGKS0170I";

	public final static String ctgks0171e = "CTGKS0171E";

	public final static String ctgks0172i = "CTGKS0172I";

	public final static String ctgks0173e = "CTGKS0173E";

	public final static String ctgks0174i = "CTGKS0174I";

	public final static String ctgks0175i = "CTGKS0175I";

	public final static String ctgks0176i = "CTGKS0176I";

	public final static String ctgks0177i = "CTGKS0177I";

	public final static String ctgks0178i = "CTGKS0178I";

	public final static String ctgks0179i = "CTGKS0179I";

	public final static String ctgks0180e = "CTGKS0180E";

	public final static String ctgks0181i = "CTGKS0181I";

	public final static String ctgks0182i = "CTGKS0182I";

	public final static String ctgks0183e = "CTGKS0183E";

	public final static String ctgks0184i = "CTGKS0184I";

	public final static String ctgks0185i = "CTGKS0185I";

	public final static String ctgks0186i = "CTGKS0186I";

	public final static String ctgks0187i = "CTGKS0187I";

	public final static String ctgks0188i = "CTGKS0188I";

	public final static String ctgks0189i = "CTGKS0189I";

	public final static String ctgks0190i = "CTGKS0190I";

	public final static String ctgks0191e = "CTGKS0191E";

	public final static String ctgks0203i = "CTGKS0203I";

	public final static String ctgks0204i = "CTGKS0204I";

	public final static String ctgks0205i = "CTGKS0205I";

	public final static String ctgks0206i = "CTGKS0206I";

	public final static String ctgks0207i = "CTGKS0207I";

	public final static String ctgks0208i = "CTGKS0208I";

	public final static String ctgks0209i = "CTGKS0209I";

	public final static String ctgks0210i = "CTGKS0210I";

	public final static String ctgks0211i = "CTGKS0211I";

	public final static String ctgks0212i = "CTGKS0212I";

	public final static String ctgks0213i = "CTGKS0213I";

	public final static String ctgks0214i = "CTGKS0214I";

	public final static String ctgks0215i = "CTGKS0215I";

	public final static String ctgks0216i = "CTGKS0216I";

	public final static String ctgks0217i = "CTGKS0217I";

	public final static String ctgks0218i = "CTGKS0218I";

	public final static String ctgks0219i = "CTGKS0219I";

	public final static String ctgks0220i = "CTGKS0220I";

	public final static String ctgks0221i = "CTGKS0221I";

	public final static String ctgks0222i = "CTGKS0222I";

	public final static String ctgks0223i = "CTGKS0223I";

	public final static String ctgks0224i = "CTGKS0224I";

	public final static String ctgks0225i = "CTGKS0225I";

	public final static String ctgks0226i = "CTGKS0226I";

	public final static String ctgks0227i = "CTGKS0227I";

	public final static String ctgks0228i = "CTGKS0228I";

	public final static String ctgks0229i = "CTGKS0229I";

	public final static String ctgks0230i = "CTGKS0230I";

	public final static String ctgks0231i = "CTGKS0231I";

	public final static String ctgks0232i = "CTGKS0232I";

	public final static String ctgks0233i = "CTGKS0233I";

	public final static String ctgks0234i = "CTGKS0234I";

	public final static String ctgks0235i = "CTGKS0235I";

	public final static String ctgks0236i = "CTGKS0236I";

	public final static String ctgks0237i = "CTGKS0237I";

	public final static String ctgks0238i = "CTGKS0238I";

	public final static String ctgks0239i = "CTGKS0239I";

	public final static String ctgks0240i = "CTGKS0240I";

	public final static String ctgks0241i = "CTGKS0241I";

	public final static String ctgks0242i = "CTGKS0242I";

	public final static String ctgks0243i = "CTGKS0243I";

	public final static String ctgks0244i = "CTGKS0244I";

	public final static String ctgks0245i = "CTGKS0245I";

	public final static String ctgks0246i = "CTGKS0246I";

	public final static String ctgks0247i = "CTGKS0247I";

	public final static String ctgks0248i = "CTGKS0248I";

	public final static String ctgks0249i = "CTGKS0249I";

	public final static String ctgks0250i = "CTGKS0250I";

	public final static String ctgks0251i = "CTGKS0251I";

	public final static String ctgks0252i = "CTGKS0252I";

	/**
	 * ctgks0500e to ctgks0536e, then ctgks0560e to ctgks0566e, are all E keys. There is a gap
	 * between 0536 and 0560 in which no field is declared.
	 */
	public final static String ctgks0500e = "CTGKS0500E";

	public final static String ctgks0501e = "CTGKS0501E";

	public final static String ctgks0502e = "CTGKS0502E";

	public final static String ctgks0503e = "CTGKS0503E";

	public final static String ctgks0504e = "CTGKS0504E";

	public final static String ctgks0505e = "CTGKS0505E";

	public final static String ctgks0506e = "CTGKS0506E";

	public final static String ctgks0507e = "CTGKS0507E";

	public final static String ctgks0508e = "CTGKS0508E";

	public final static String ctgks0509e = "CTGKS0509E";

	public final static String ctgks0510e = "CTGKS0510E";

	public final static String ctgks0511e = "CTGKS0511E";

	public final static String ctgks0512e = "CTGKS0512E";

	public final static String ctgks0513e = "CTGKS0513E";

	public final static String ctgks0514e = "CTGKS0514E";

	public final static String ctgks0515e = "CTGKS0515E";

	public final static String ctgks0516e = "CTGKS0516E";

	public final static String ctgks0517e = "CTGKS0517E";

	public final static String ctgks0518e = "CTGKS0518E";

	public final static String ctgks0519e = "CTGKS0519E";

	public final static String ctgks0520e = "CTGKS0520E";

	public final static String ctgks0521e = "CTGKS0521E";

	public final static String ctgks0522e = "CTGKS0522E";

	public final static String ctgks0523e = "CTGKS0523E";

	public final static String ctgks0524e = "CTGKS0524E";

	public final static String ctgks0525e = "CTGKS0525E";
	
	public final static String ctgks0526e = "CTGKS0526E";

	public final static String ctgks0527e = "CTGKS0527E";

	public final static String ctgks0528e = "CTGKS0528E";

	public final static String ctgks0529e = "CTGKS0529E";

	public final static String ctgks0530e = "CTGKS0530E";

	public final static String ctgks0531e = "CTGKS0531E";

	public final static String ctgks0532e = "CTGKS0532E";

	public final static String ctgks0533e = "CTGKS0533E";

	public final static String ctgks0534e = "CTGKS0534E";

	public final static String ctgks0535e = "CTGKS0535E";

	public final static String ctgks0536e = "CTGKS0536E";

	public final static String ctgks0560e = "CTGKS0560E";

	public final static String ctgks0561e = "CTGKS0561E";

	public final static String ctgks0562e = "CTGKS0562E";

	public final static String ctgks0563e = "CTGKS0563E";

	public final static String ctgks0564e = "CTGKS0564E";

	public final static String ctgks0565e = "CTGKS0565E";

	public final static String ctgks0566e = "CTGKS0566E";

	/**
	 * Returns to the CTGKM family after the CTGKS keys. ctgkm1100i and ctgkm1101i pair with
	 * ctgkm1100e and ctgkm1101e, which are declared before the CTGKS block.
	 */
	public final static String ctgkm1100i = "CTGKM1100I";

	public final static String ctgkm1101i = "CTGKM1101I";

	public final static String ctgkm1102i = "CTGKM1102I";

	public final static String ctgkm1103i = "CTGKM1103I";

	public final static String ctgkm1104i = "CTGKM1104I";

	public final static String ctgkm1105i = "CTGKM1105I";

	public final static String ctgkm1106i = "CTGKM1106I";

	/**
	 * ctgkm1107i and ctgkm1107e are declared as neighbours with equal digits, and the same pattern
	 * recurs with ctgkm1115i and ctgkm1115e. A one-letter slip in the field name changes which
	 * message is chosen.
	 */
	public final static String ctgkm1107i = "CTGKM1107I";
	
	public final static String ctgkm1107e = "CTGKM1107E";

	public final static String ctgkm1108e = "CTGKM1108E";

	public final static String ctgkm1109e = "CTGKM1109E";

	public final static String ctgkm1110e = "CTGKM1110E";

	public final static String ctgkm1111e = "CTGKM1111E";

	public final static String ctgkm1112i = "CTGKM1112I";

	public final static String ctgkm1113i = "CTGKM1113I";

	public final static String ctgkm1114i = "CTGKM1114I";

	public final static String ctgkm1115i = "CTGKM1115I";
	
	public final static String ctgkm1115e = "CTGKM1115E";

	public final static String ctgkm1116e = "CTGKM1116E";

	public final static String ctgkm1117e = "CTGKM1117E";

	public final static String ctgkm1118e = "CTGKM1118E";

	public final static String ctgkm1119e = "CTGKM1119E";

	public final static String ctgkm1120e = "CTGKM1120E";

	public final static String ctgkm1121e = "CTGKM1121E";

	public final static String ctgkm1122e = "CTGKM1122E";

	public final static String ctgkm1123e = "CTGKM1123E";

	public final static String ctgkm1124e = "CTGKM1124E";

	public final static String ctgkm1125e = "CTGKM1125E";

	public final static String ctgkm1126e = "CTGKM1126E";

	public final static String ctgkm1127e = "CTGKM1127E";

	public final static String ctgkm1128i = "CTGKM1128I";

	public final static String ctgkm1129e = "CTGKM1129E";

	public final static String ctgkm1130e = "CTGKM1130E";

	public final static String ctgkm1131e = "CTGKM1131E";

	public final static String ctgkm1132e = "CTGKM1132E";

	public final static String ctgkm1133e = "CTGKM1133E";

	public final static String ctgkm1134e = "CTGKM1134E";

	public final static String ctgkm1135e = "CTGKM1135E";

	public final static String ctgkm1136e = "CTGKM1136E";

	public final static String ctgkm1137e = "CTGKM1137E";

	public final static String ctgkm1138e = "CTGKM1138E";

	public final static String ctgkm1139e = "CTGKM1139E";

	public final static String ctgkm1140e = "CTGKM1140E";

	public final static String ctgkm1141e = "CTGKM1141E";

	public final static String ctgkm1142e = "CTGKM1142E";

	public final static String ctgkm1143e = "CTGKM1143E";

	public final static String ctgkm1144e = "CTGKM1144E";

	public final static String ctgkm1145e = "CTGKM1145E";

	public final static String ctgkm1146e = "CTGKM1146E";

	public final static String ctgkm1147e = "CTGKM1147E";

	public final static String ctgkm1148e = "CTGKM1148E";

	public final static String ctgkm1149e = "CTGKM1149E";

	public final static String ctgkm1150e = "CTGKM1150E";

	public final static String ctgkm1151e = "CTGKM1151E";

	public final static String ctgkm1152e = "CTGKM1152E";

	public final static String ctgkm1153e = "CTGKM1153E";

	public final static String ctgkm1154e = "CTGKM1154E";
	
	public final static String ctgkm1156e = "CTGKM1156E";
	
	public final static String ctgkm1157e = "CTGKM1157E";
	
	public final static String ctgkm1158e = "CTGKM1158E";
	
	public final static String ctgkm1159e = "CTGKM1159E";
	
	public final static String ctgkm1160e = "CTGKM1160E";
	
	public final static String ctgkm1161e = "CTGKM1161E";
	
	public final static String ctgkm1162e = "CTGKM1162E";
	
	public final static String ctgkm1163e = "CTGKM1163E";

	public final static String ctgkm1150i = "CTGKM1150I";

	public final static String ctgkm1151i = "CTGKM1151I";

	public final static String ctgkm1155i = "CTGKM1155I";

	public final static String ctgkm1152i = "CTGKM1152I";

	public final static String ctgkm1153i = "CTGKM1153I";

	public final static String ctgkm1200e = "CTGKM1200E";

	public final static String ctgkm1201e = "CTGKM1201E";

	public final static String ctgkm1202e = "CTGKM1202E";

	public final static String ctgkm1203e = "CTGKM1203E";

	public final static String ctgkm1204e = "CTGKM1204E";

	public final static String ctgkm1205e = "CTGKM1205E";

	public final static String ctgkm1206e = "CTGKM1206E";

	public final static String ctgkm1207e = "CTGKM1207E";

	public final static String ctgkm1208e = "CTGKM1208E";

	public final static String ctgkm1209e = "CTGKM1209E";

	public final static String ctgkm1210e = "CTGKM1210E";

	public final static String ctgkm1211e = "CTGKM1211E";

	public final static String ctgkm1212e = "CTGKM1212E";

	public final static String ctgkm1213e = "CTGKM1213E";

	public final static String ctgkm1214e = "CTGKM1214E";

	/**
	 * The only W key in the 12xx group, ending a run of E keys from 1200 to 1214.
	 */
	public final static String ctgkm1215w = "CTGKM1215W";

	public final static String ctgkm1301e = "CTGKM1301E";

	public final static String ctgkm1302e = "CTGKM1302E";

	public final static String ctgkm1303e = "CTGKM1303E";

	public final static String ctgkm1304i = "CTGKM1304I";

	public final static String ctgkm1305i = "CTGKM1305I";

	public final static String ctgkm1306i = "CTGKM1306I";

	public final static String ctgkm1307e = "CTGKM1307E";

	public final static String ctgkm1308e = "CTGKM1308E";

	public final static String ctgkm1400e = "CTGKM1400E";

	public final static String ctgkm1401e = "CTGKM1401E";

	public final static String ctgkm1402e = "CTGKM1402E";

	public final static String ctgkm1403e = "CTGKM1403E";

	public final static String ctgkm1404e = "CTGKM1404E";

	public final static String ctgkm1405e = "CTGKM1405E";

	public final static String ctgkm1406e = "CTGKM1406E";

	public final static String ctgkm1407e = "CTGKM1407E";

	public final static String ctgkm1408e = "CTGKM1408E";

	public final static String ctgkm1409e = "CTGKM1409E";

	public final static String ctgkm1410e = "CTGKM1410E";

	public final static String ctgkm1411e = "CTGKM1411E";

	public final static String ctgkm1412i = "CTGKM1412I";

	public final static String ctgkm1413i = "CTGKM1413I";

	public final static String ctgkm1414i = "CTGKM1414I";

	public final static String ctgkm1415i = "CTGKM1415I";

	public final static String ctgkm1416e = "CTGKM1416E";

	public final static String ctgkm1417e = "CTGKM1417E";

	public final static String ctgkm1418e = "CTGKM1418E";

	public final static String ctgkm1419e = "CTGKM1419E";

	public final static String ctgkm1420e = "CTGKM1420E";

	public final static String ctgkm1421i = "CTGKM1421I";

	public final static String ctgkm1422e = "CTGKM1422E";

	public final static String ctgkm1423e = "CTGKM1423E";

	public final static String ctgkm1424i = "CTGKM1424I";

	public final static String ctgkm1425e = "CTGKM1425E";

	public final static String ctgkm1426e = "CTGKM1426E";

	public final static String ctgkm1427e = "CTGKM1427E";

	public final static String ctgkm1428i = "CTGKM1428I";

	public final static String ctgkm1429e = "CTGKM1429E";

	public final static String ctgkm1430e = "CTGKM1430E";

	public final static String ctgkm1431e = "CTGKM1431E";

	public final static String ctgkm1432e = "CTGKM1432E";

	public final static String ctgkm1433e = "CTGKM1433E";

	public final static String ctgkm1434e = "CTGKM1434E";

	public final static String ctgkm1435e = "CTGKM1435E";

	public final static String ctgkm1436e = "CTGKM1436E";

	public final static String ctgkm1437e = "CTGKM1437E";

	public final static String ctgkm1701e = "CTGKM1701E";

	public final static String ctgkm1702e = "CTGKM1702E";

	public final static String ctgkm1703e = "CTGKM1703E";

	public final static String ctgkm1704e = "CTGKM1704E";

	public final static String ctgkm1705i = "CTGKM1705I";

	public final static String ctgkm1706e = "CTGKM1706E";

	public final static String ctgkm1707e = "CTGKM1707E";

	public final static String ctgkm1708i = "CTGKM1708I";

	public final static String ctgkm1901e = "CTGKM1901E";

	public final static String ctgkm1902i = "CTGKM1902I";

	public final static String ctgkm1903i = "CTGKM1903I";

	public final static String ctgkm1904i = "CTGKM1904I";

	public final static String ctgkm1905i = "CTGKM1905I";

	public final static String ctgkm1906i = "CTGKM1906I";

	public final static String ctgkm1907i = "CTGKM1907I";

	public final static String ctgkm1920e = "CTGKM1920E";

	public final static String ctgkm1921e = "CTGKM1921E";

	public final static String ctgkm1922e = "CTGKM1922E";

	public final static String ctgkm1923e = "CTGKM1923E";

	public final static String ctgkm1924e = "CTGKM1924E";

	public final static String ctgkm1925e = "CTGKM1925E";

	public final static String ctgkm1926e = "CTGKM1926E";

	public final static String ctgkm1927e = "CTGKM1927E";

	public final static String ctgkm1928e = "CTGKM1928E";

	public final static String ctgkm1929e = "CTGKM1929E";

	public final static String ctgkm1930e = "CTGKM1930E";

	public final static String ctgkm1931e = "CTGKM1931E";

	public final static String ctgkm1932e = "CTGKM1932E";

	public final static String ctgkm1933e = "CTGKM1933E";

	public final static String ctgkm1934e = "CTGKM1934E";

	public final static String ctgkm1935e = "CTGKM1935E";

	public final static String ctgkm1936e = "CTGKM1936E";

	/**
	 * Unlike the CTGK keys, the value here is a dotted name rather than a code, and the field's
	 * digits do not appear in it: ctgkp5001E holds "TKLMAdapter.1" and ctgkp5010E holds
	 * "TKLMAdapter.10". The field name cannot be used to rebuild the value, and these names end in
	 * an upper-case letter.
	 */
	public final static String ctgkp5001E = "TKLMAdapter.1";

	public final static String ctgkp5002E = "TKLMAdapter.2";

	public final static String ctgkp5003E = "TKLMAdapter.3";

	public final static String ctgkp5004E = "TKLMAdapter.4";

	public final static String ctgkp5005E = "TKLMAdapter.5";

	public final static String ctgkp5006E = "TKLMAdapter.6";

	public final static String ctgkp5007E = "TKLMAdapter.7";

	public final static String ctgkp5008E = "TKLMAdapter.8";

	public final static String ctgkp5009E = "TKLMAdapter.9";

	public final static String ctgkp5010E = "TKLMAdapter.10";

	/**
	 * The dotted prefix changes here to TKLMSSLServerInfo and then TKLMSSLServer, and the trailing
	 * number restarts. ctgkp5012E holds "TKLMSSLServer.0" and ctgkp5013E holds "TKLMSSLServer.1",
	 * so the value's suffix does not follow the field's digits.
	 */
	public final static String ctgkp5011I = "TKLMSSLServerInfo.1";

	public final static String ctgkp5012E = "TKLMSSLServer.0";

	public final static String ctgkp5013E = "TKLMSSLServer.1";

	public final static String ctgkp5014E = "TKLMAdapter.2";

	/**
	 * The CTGKM code form resumes after the ctgkp keys. The 23xx keys come before the 21xx keys
	 * that follow, so the file order is not numeric across these groups.
	 */
	public final static String ctgkm2300e = "CTGKM2300E";

	public final static String ctgkm2301e = "CTGKM2301E";

	public final static String ctgkm2302e = "CTGKM2302E";

	public final static String ctgkm2303e = "CTGKM2303E";

	public final static String ctgkm2304e = "CTGKM2304E";

	public final static String ctgkm2305e = "CTGKM2305E";

	public final static String ctgkm2306e = "CTGKM2306E";

	public final static String ctgkm2307e = "CTGKM2307E";

	public final static String ctgkm2308e = "CTGKM2308E";

	public final static String ctgkm2309i = "CTGKM2309I";

	public final static String ctgkm2310i = "CTGKM2310I";

	public final static String ctgkm2311e = "CTGKM2311E";

	public final static String ctgkm2312e = "CTGKM2312E";

	public final static String ctgkm2313e = "CTGKM2313E";

	public final static String ctgkm2314e = "CTGKM2314E";

	public final static String ctgkm2100e = "CTGKM2100E";

	public final static String ctgkm2101e = "CTGKM2101E";

	public final static String ctgkm2102e = "CTGKM2102E";

	public final static String ctgkm2103e = "CTGKM2103E";

	public final static String ctgkm2104e = "CTGKM2104E";

	public final static String ctgkm2105e = "CTGKM2105E";

	public final static String ctgkm2106e = "CTGKM2106E";

	public final static String ctgkm2107e = "CTGKM2107E";

	public final static String ctgkm2108e = "CTGKM2108E";

	public final static String ctgkm2109e = "CTGKM2109E";

	public final static String ctgkm2110e = "CTGKM2110E";

	public final static String ctgkm2111e = "CTGKM2111E";

	public final static String ctgkm2112e = "CTGKM2112E";

	public final static String ctgkm2113e = "CTGKM2113E";

	public final static String ctgkm2114e = "CTGKM2114E";

	public final static String ctgkm2115e = "CTGKM2115E";

	public final static String ctgkm2116e = "CTGKM2116E";

	public final static String ctgkm2117e = "CTGKM2117E";

	public final static String ctgkm2118e = "CTGKM2118E";

	public final static String ctgkm2119e = "CTGKM2119E";

	public final static String ctgkm2120e = "CTGKM2120E";

	public final static String ctgkm2121e = "CTGKM2121E";

	public final static String ctgkm2122e = "CTGKM2122E";

	public final static String ctgkm2123e = "CTGKM2123E";

	public final static String ctgkm2124e = "CTGKM2124E";

	public final static String ctgkm2125e = "CTGKM2125E";

	public final static String ctgkm2126e = "CTGKM2126E";

	/**
	 * The 22xx group mixes I, W and E keys field by field, for example 2200i, 2201w, 2202e. Each
	 * key's letter has to be read from its own declaration.
	 */
	public final static String ctgkm2200i = "CTGKM2200I";

	public final static String ctgkm2201w = "CTGKM2201W";

	public final static String ctgkm2202e = "CTGKM2202E";

	public final static String ctgkm2203e = "CTGKM2203E";

	public final static String ctgkm2204e = "CTGKM2204E";

	public final static String ctgkm2205i = "CTGKM2205I";

	public final static String ctgkm2206e = "CTGKM2206E";

	public final static String ctgkm2207w = "CTGKM2207W";

	public final static String ctgkm2208i = "CTGKM2208I";

	public final static String ctgkm2209e = "CTGKM2209E";

	public final static String ctgkm2210w = "CTGKM2210W";

	public final static String ctgkm2211e = "CTGKM2211E";

	public final static String ctgkm2212e = "CTGKM2212E";

	public final static String ctgkm2213w = "CTGKM2213W";

	public final static String ctgkm2214e = "CTGKM2214E";

	public final static String ctgkm2215i = "CTGKM2215I";

	public final static String ctgkm2216i = "CTGKM2216I";

	public final static String ctgkm2217i = "CTGKM2217I";

	public final static String ctgkm2218i = "CTGKM2218I";

	public final static String ctgkm2219i = "CTGKM2219I";

	public final static String ctgkm2220i = "CTGKM2220I";

	public final static String ctgkm2221i = "CTGKM2221I";

	public final static String ctgkm2222e = "CTGKM2222E";

	public final static String ctgkm2223i = "CTGKM2223I";

	public final static String ctgkm2224i = "CTGKM2224I";

	public final static String ctgkm2225i = "CTGKM2225I";

	public final static String ctgkm2226i = "CTGKM2226I";

	public final static String ctgkm2227i = "CTGKM2227I";

	public final static String ctgkm2228i = "CTGKM2228I";

	public final static String ctgkm2229i = "CTGKM2229I";

	public final static String ctgkm2230i = "CTGKM2230I";

	public final static String ctgkm2231i = "CTGKM2231I";

	public final static String ctgkm2232i = "CTGKM2232I";

	public final static String ctgkm2233i = "CTGKM2233I";

	public final static String ctgkm2234i = "CTGKM2234I";

	public final static String ctgkm2235i = "CTGKM2235I";

	public final static String ctgkm2236i = "CTGKM2236I";

	public final static String ctgkm2237e = "CTGKM2237E";

	public final static String ctgkm2238i = "CTGKM2238I";

	public final static String ctgkm2239i = "CTGKM2239I";

	public final static String ctgkm2240i = "CTGKM2240I";

	public final static String ctgkm2241i = "CTGKM2241I";

	public final static String ctgkm2242i = "CTGKM2242I";

	public final static String ctgkm2243e = "CTGKM2243E";

	public final static String ctgkm2244e = "CTGKM2244E";

	public final static String ctgkm2245e = "CTGKM2245E";

	public final static String ctgkm2246e = "CTGKM2246E";

	public final static String ctgkm2247e = "CTGKM2247E";

	public final static String ctgkm2248e = "CTGKM2248E";

	public final static String ctgkm2249i = "CTGKM2249I";

	public final static String ctgkm2251i = "CTGKM2251I";

	public final static String ctgkm2252i = "CTGKM2252I";

	public final static String ctgkm2253e = "CTGKM2253E";

	/**
	 * The field names ctgkm6002E to ctgkm6004E end in an upper-case E, unlike most ctgkm names,
	 * while their values keep the usual form. Java identifiers are case-sensitive, so a reference
	 * spelled ctgkm6002e would not compile.
	 */
	public final static String ctgkm6002E = "CTGKM6002E";

	public final static String ctgkm6003E = "CTGKM6003E";

	public final static String ctgkm6004E = "CTGKM6004E";

	public final static String ctgkm6005i = "CTGKM6005I";

	public final static String ctgkm6006i = "CTGKM6006I";

	public final static String ctgkm6007i = "CTGKM6007I";

	public final static String ctgkm6008i = "CTGKM6008I";

	public final static String ctgkm6009i = "CTGKM6009I";

	public final static String ctgkm6010i = "CTGKM6010I";

	public final static String ctgkm6011i = "CTGKM6011I";

	public final static String ctgkm6012i = "CTGKM6012I";

	public final static String ctgkm6013i = "CTGKM6013I";

	public final static String ctgkm6014i = "CTGKM6014I";

	public final static String ctgkm6015i = "CTGKM6015I";

	public final static String ctgkm6016i = "CTGKM6016I";

	public final static String ctgkm6017i = "CTGKM6017I";

	public final static String ctgkm6018i = "CTGKM6018I";

	public final static String ctgkm6019i = "CTGKM6019I";

	public final static String ctgkm6020i = "CTGKM6020I";

	public final static String ctgkm6021i = "CTGKM6021I";

	public final static String ctgkm6022i = "CTGKM6022I";

	public final static String ctgkm6023i = "CTGKM6023I";

	public final static String ctgkm6024i = "CTGKM6024I";

	public final static String ctgkm6025i = "CTGKM6025I";

	public final static String ctgkm6026i = "CTGKM6026I";

	public final static String ctgkm6027e = "CTGKM6027E";

	public final static String ctgkm6028i = "CTGKM6028I";

	public final static String ctgkm6029i = "CTGKM6029I";

	public final static String ctgkm6030i = "CTGKM6030I";

	public final static String ctgkm6031i = "CTGKM6031I";

	public final static String ctgkm6032i = "CTGKM6032I";

	public final static String ctgkm6033i = "CTGKM6033I";

	public final static String ctgkm6034i = "CTGKM6034I";

	public final static String ctgkm6035i = "CTGKM6035I";

	public final static String ctgkm6036i = "CTGKM6036I";

	public final static String ctgkm6037i = "CTGKM6037I";

	public final static String ctgkm6038i = "CTGKM6038I";

	public final static String ctgkm6039i = "CTGKM6039I";

	public final static String ctgkm6040i = "CTGKM6040I";

	public final static String ctgkm6041i = "CTGKM6041I";

	public final static String ctgkm6042i = "CTGKM6042I";

	public final static String ctgkm6043i = "CTGKM6043I";

	public final static String ctgkm6044i = "CTGKM6044I";

	public final static String ctgkm6045i = "CTGKM6045I";

	public final static String ctgkm6046i = "CTGKM6046I";

	public final static String ctgkm6047i = "CTGKM6047I";

	public final static String ctgkm6048i = "CTGKM6048I";

	public final static String ctgkm6049i = "CTGKM6049I";

	public final static String ctgkm6050i = "CTGKM6050I";

	/**
	 * Shares the digits 6027 with ctgkm6027e above but is declared after ctgkm6050i. "CTGKM6027I"
	 * and "CTGKM6027E" differ only in the last character.
	 */
	public final static String ctgkm6027i = "CTGKM6027I";

	public final static String ctgkm6051e = "CTGKM6051E";

	public final static String ctgkm6052e = "CTGKM6052E";

	public final static String ctgkm6053e = "CTGKM6053E";

	public final static String ctgkm6054e = "CTGKM6054E";

	public final static String ctgkm6055e = "CTGKM6055E";

	public final static String ctgkm6056i = "CTGKM6056I";

	public final static String ctgkm6057e = "CTGKM6057E";

	public final static String ctgkm6058e = "CTGKM6058E";

	public final static String ctgkm6059e = "CTGKM6059E";

	public final static String ctgkm6060e = "CTGKM6060E";

	public final static String ctgkm6061e = "CTGKM6061E";

	public final static String ctgkm6062e = "CTGKM6062E";

	public final static String ctgkm6063e = "CTGKM6063E";

	public final static String ctgkm6064e = "CTGKM6064E";

	public final static String ctgkm6065e = "CTGKM6065E";

	public final static String ctgkm6066e = "CTGKM6066E";

	public final static String ctgkm6067e = "CTGKM6067E";

	public final static String ctgkm6068e = "CTGKM6068E";

	/**
	 * Like ctgkm6002E, these two field names end in an upper-case E. They must be referenced with
	 * that exact casing, while ctgkm6204i and ctgkm6205i that follow use lower case.
	 */
	public final static String ctgkm6202E = "CTGKM6202E";

	public final static String ctgkm6203E = "CTGKM6203E";

	public final static String ctgkm6204i = "CTGKM6204I";

	public final static String ctgkm6205i = "CTGKM6205I";

	/**
	 * The 70xx keys 7000 to 7005 and the single 80xx key ctgkm8001e sit between the 62xx keys and
	 * the 29xx keys, again outside numeric order.
	 */
	public final static String ctgkm7000e = "CTGKM7000E";

	public final static String ctgkm7001e = "CTGKM7001E";

	public final static String ctgkm7002e = "CTGKM7002E";

	public final static String ctgkm7003e = "CTGKM7003E";

	public final static String ctgkm7004e = "CTGKM7004E";

	public final static String ctgkm7005e = "CTGKM7005E";

	public final static String ctgkm8001e = "CTGKM8001E";

	public final static String ctgkm2904i = "CTGKM2904I";

	public final static String ctgkm2905e = "CTGKM2905E";

	public final static String ctgkm2906e = "CTGKM2906E";

	public final static String ctgkm2908i = "CTGKM2908I";

	public final static String ctgkm2909i = "CTGKM2909I";

	public final static String ctgkm2924e = "CTGKM2924E";

	public final static String ctgkm2925e = "CTGKM2925E";

	public final static String ctgkm2926e = "CTGKM2926E";

	public final static String ctgkm2927e = "CTGKM2927E";

	/**
	 * ctgkm2929i is declared before ctgkm2928i, and ctgkm2928e comes later still. All three 2928
	 * and 2929 keys have to be found by name, not by position.
	 */
	public final static String ctgkm2929i = "CTGKM2929I";

	public final static String ctgkm2928i = "CTGKM2928I";

	public final static String ctgkm2930i = "CTGKM2930I";

	public final static String ctgkm2931i = "CTGKM2931I";

	public final static String ctgkm2932i = "CTGKM2932I";

	public final static String ctgkm2933i = "CTGKM2933I";

	public final static String ctgkm2934e = "CTGKM2934E";

	public final static String ctgkm2935e = "CTGKM2935E";

	public final static String ctgkm2928e = "CTGKM2928E";

	public final static String ctgkm2936i = "CTGKM2936I";

	public final static String ctgkm2937e = "CTGKM2937E";

	public final static String ctgkm2938e = "CTGKM2938E";

	public final static String ctgkm2939e = "CTGKM2939E";

	public final static String ctgkm2940e = "CTGKM2940E";

	public final static String ctgkm2941e = "CTGKM2941E";

	public final static String ctgkm2942e = "CTGKM2942E";

	public final static String ctgkm2943i = "CTGKM2943I";

	public final static String ctgkm2944i = "CTGKM2944I";

	public final static String ctgkm2945i = "CTGKM2945I";

	public final static String ctgkm2946e = "CTGKM2946E";

	public final static String ctgkm2947w = "CTGKM2947W";

	public final static String ctgkm2950e = "CTGKM2950E";

	public final static String ctgkm2951e = "CTGKM2951E";

	public final static String ctgkm2952i = "CTGKM2952I";

	public final static String ctgkm2953e = "CTGKM2953E";

	public final static String ctgkm2954e = "CTGKM2954E";

	public final static String ctgkm2955e = "CTGKM2955E";

	public final static String ctgkm2956e = "CTGKM2956E";

	public final static String ctgkm2957e = "CTGKM2957E";

	public final static String ctgkm2958e = "CTGKM2958E";

	public final static String ctgkm2959e = "CTGKM2959E";

	public final static String ctgkm2960e = "CTGKM2960E";

	public final static String ctgkm2961e = "CTGKM2961E";

	public final static String ctgkm2962e = "CTGKM2962E";

	public final static String ctgkm2963e = "CTGKM2963E";

	public final static String ctgkm2964e = "CTGKM2964E";

	public final static String ctgkm2965e = "CTGKM2965E";

	public final static String ctgkm2966e = "CTGKM2966E";

	public final static String ctgkm2967e = "CTGKM2967E";

	public final static String ctgkm2968e = "CTGKM2968E";

	public final static String ctgkm2969e = "CTGKM2969E";

	public final static String ctgkm2970e = "CTGKM2970E";

	public final static String ctgkm2971e = "CTGKM2971E";

	public final static String ctgkm2972e = "CTGKM2972E";

	public final static String ctgkm2973e = "CTGKM2973E";

	public final static String ctgkm2974e = "CTGKM2974E";

	public final static String ctgkm2975e = "CTGKM2975E";

	public final static String ctgkm2976e = "CTGKM2976E";

	public final static String ctgkm2977e = "CTGKM2977E";

	public final static String ctgkm2978e = "CTGKM2978E";

	public final static String ctgkm2979e = "CTGKM2979E";

	public final static String ctgkm2980e = "CTGKM2980E";

	public final static String ctgkm2981i = "CTGKM2981I";

	public final static String ctgkm2982e = "CTGKM2982E";

	public final static String ctgkm2983e = "CTGKM2983E";

	public final static String ctgkm2984e = "CTGKM2984E";

	public final static String ctgkm2985e = "CTGKM2985E";

	public final static String ctgkm2986e = "CTGKM2986E";

	public final static String ctgkm2987e = "CTGKM2987E";

	public final static String ctgkm2988e = "CTGKM2988E";

	public final static String ctgkm2989i = "CTGKM2989I";

	public final static String ctgkm2990e = "CTGKM2990E";

	public final static String ctgkm2991e = "CTGKM2991E";

	public final static String ctgkm2992i = "CTGKM2992I";

	public final static String ctgkm2993i = "CTGKM2993I";

	public final static String ctgkm2994e = "CTGKM2994E";

	public final static String ctgkm2995e = "CTGKM2995E";

	public final static String ctgkm2996e = "CTGKM2996E";

	public final static String ctgkm2997e = "CTGKM2997E";

	public final static String ctgkm2998e = "CTGKM2998E";

	/**
	 * ctgkm2998i directly follows its twin ctgkm2998e. The pair differs only in the closing
	 * letter.
	 */
	public final static String ctgkm2998i = "CTGKM2998I";

	public final static String ctgkm2999e = "CTGKM2999E";

	public final static String ctgkm3000e = "CTGKM3000E";

	public final static String ctgkm3001e = "CTGKM3001E";

	public final static String ctgkm3002i = "CTGKM3002I";

	public final static String ctgkm3003e = "CTGKM3003E";

	public final static String ctgkm3004e = "CTGKM3004E";

	public final static String ctgkm3005i = "CTGKM3005I";

	public final static String ctgkm3006e = "CTGKM3006E";

	public final static String ctgkm3007i = "CTGKM3007I";

	public final static String ctgkm3008i = "CTGKM3008I";

	public final static String ctgkm3009i = "CTGKM3009I";

	public final static String ctgkm3010i = "CTGKM3010I";

	public final static String ctgkm3011e = "CTGKM3011E";

	public final static String ctgkm3012i = "CTGKM3012I";

	public final static String ctgkm3013e = "CTGKM3013E";

	public final static String ctgkm3014i = "CTGKM3014I";

	public final static String ctgkm3015e = "CTGKM3015E";

	public final static String ctgkm3016e = "CTGKM3016E";

	public final static String ctgkm3017e = "CTGKM3017E";

	public final static String ctgkm3018i = "CTGKM3018I";

	public final static String ctgkm3019e = "CTGKM3019E";

	public final static String ctgkm3220i = "CTGKM3220I";

	public final static String ctgkm3221e = "CTGKM3221E";

	public final static String ctgkm3222e = "CTGKM3222E";

	public final static String ctgkm3223e = "CTGKM3223E";

	public final static String ctgkm3224e = "CTGKM3224E";

	public final static String ctgkm3225e = "CTGKM3225E";

	public final static String ctgkm3226e = "CTGKM3226E";

	public final static String ctgkm3227w = "CTGKM3227W";

	public final static String ctgkm3228i = "CTGKM3228I";

	public final static String ctgkm3229e = "CTGKM3229E";

	public final static String ctgkm3230e = "CTGKM3230E";

	public final static String ctgkm3231e = "CTGKM3231E";

	public final static String ctgkm3232e = "CTGKM3232E";

	public final static String ctgkm3233e = "CTGKM3233E";

	public final static String ctgkm3234e = "CTGKM3234E";

	public final static String ctgkm3235e = "CTGKM3235E";

	public final static String ctgkm3236i = "CTGKM3236I";

	public final static String ctgkm3237e = "CTGKM3237E";

	public final static String ctgkm3238e = "CTGKM3238E";

	public final static String ctgkm3239e = "CTGKM3239E";

	public final static String ctgkm3240i = "CTGKM3240I";

	public final static String ctgkm3241e = "CTGKM3241E";

	public final static String ctgkm3242e = "CTGKM3242E";

	public final static String ctgkm3243e = "CTGKM3243E";

	public final static String ctgkm3244e = "CTGKM3244E";

	public final static String ctgkm3245e = "CTGKM3245E";

	public final static String ctgkm3246e = "CTGKM3246E";

	public final static String ctgkm3247e = "CTGKM3247E";

	public final static String ctgkm3248e = "CTGKM3248E";

	public final static String ctgkm3249e = "CTGKM3249E";

	public final static String ctgkm3254e = "CTGKM3254E";

	public final static String ctgkm3255e = "CTGKM3255E";

	public final static String ctgkm3250i = "CTGKM3250I";

	public final static String ctgkm3251e = "CTGKM3251E";

	public final static String ctgkm3252e = "CTGKM3252E";

	public final static String ctgkm3256e = "CTGKM3256E";

	public final static String ctgkm3257e = "CTGKM3257E";

	public final static String ctgkm3258e = "CTGKM3258E";

	public final static String ctgkm3259i = "CTGKM3259I";

	public final static String ctgkm3260e = "CTGKM3260E";

	public final static String ctgkm3261e = "CTGKM3261E";

	public final static String ctgkm3262i = "CTGKM3262I";

	public final static String ctgkm3263e = "CTGKM3263E";

	public final static String ctgkm3264e = "CTGKM3264E";

	public final static String ctgkm3265e = "CTGKM3265E";

	public final static String ctgkm3266e = "CTGKM3266E";

	public final static String ctgkm3267e = "CTGKM3267E";

	public final static String ctgkm3268e = "CTGKM3268E";

	public final static String ctgkm3269e = "CTGKM3269E";

	public final static String ctgkm3270e = "CTGKM3270E";

	public final static String ctgkm3271e = "CTGKM3271E";

	public final static String ctgkm3272e = "CTGKM3272E";

	public final static String ctgkm3273i = "CTGKM3273I";

	public final static String ctgkm3274e = "CTGKM3274E";

	public final static String ctgkm3275e = "CTGKM3275E";

	public final static String ctgkm3276e = "CTGKM3276E";

	public final static String ctgkm3277e = "CTGKM3277E";

	public final static String ctgkm3278e = "CTGKM3278E";

	public final static String ctgkm3279e = "CTGKM3279E";

	public final static String ctgkm3280e = "CTGKM3280E";

	public final static String ctgkm3281i = "CTGKM3281I";

	public final static String ctgkm3282e = "CTGKM3282E";

	public final static String ctgkm3285e = "CTGKM3285E";

	public final static String ctgkm3286e = "CTGKM3286E";

	public final static String ctgkm3287e = "CTGKM3287E";

	public final static String ctgkm3288e = "CTGKM3288E";

	public final static String ctgkm3289e = "CTGKM3289E";

	public final static String ctgkm3290i = "CTGKM3290I";

	public final static String ctgkm3291i = "CTGKM3291I";

	public final static String ctgkm3292i = "CTGKM3292I";

	public final static String ctgkm3293i = "CTGKM3293I";

	public final static String ctgkm3294i = "CTGKM3294I";

	public final static String ctgkm3295e = "CTGKM3295E";

	public final static String ctgkm3296e = "CTGKM3296E";

	public final static String ctgkm3297e = "CTGKM3297E";

	public final static String ctgkm3298e = "CTGKM3298E";

	public final static String ctgkm3299e = "CTGKM3299E";

	public final static String ctgkm3300i = "CTGKM3300I";

	public final static String ctgkm3301i = "CTGKM3301I";

	public final static String ctgkm3302i = "CTGKM3302I";

	public final static String ctgkm3303i = "CTGKM3303I";

	public final static String ctgkm3304e = "CTGKM3304E";

	public final static String ctgkm3305e = "CTGKM3305E";

	public final static String ctgkm3306e = "CTGKM3306E";

	public final static String ctgkm3307e = "CTGKM3307E";

	public final static String ctgkm3308i = "CTGKM3308I";

	public final static String ctgkm3309i = "CTGKM3309I";

	/**
	 * The 33xx keys run from 3325 upward. Twins with equal digits appear inside this block, such
	 * as ctgkm3383i and ctgkm3383e, and ctgkm3384i and ctgkm3384w.
	 */
	public final static String ctgkm3325e = "CTGKM3325E";

	public final static String ctgkm3327e = "CTGKM3327E";

	public final static String ctgkm3328i = "CTGKM3328I";

	public final static String ctgkm3329e = "CTGKM3329E";

	public final static String ctgkm3330e = "CTGKM3330E";

	public final static String ctgkm3331e = "CTGKM3331E";

	public final static String ctgkm3332e = "CTGKM3332E";

	public final static String ctgkm3333i = "CTGKM3333I";

	public final static String ctgkm3334e = "CTGKM3334E";

	public final static String ctgkm3335e = "CTGKM3335E";

	public final static String ctgkm3336e = "CTGKM3336E";

	public final static String ctgkm3337e = "CTGKM3337E";

	public final static String ctgkm3338e = "CTGKM3338E";

	public final static String ctgkm3339i = "CTGKM3339I";

	/**
	 * Pairs with ctgkm3340e, declared far above in the 15xx/16xx stretch. The two share the digits
	 * 3340 and differ only in the last letter.
	 */
	public final static String ctgkm3340i = "CTGKM3340I";

	public final static String ctgkm3341i = "CTGKM3341I";

	public final static String ctgkm3342e = "CTGKM3342E";

	public final static String ctgkm3343e = "CTGKM3343E";

	public final static String ctgkm3344e = "CTGKM3344E";

	public final static String ctgkm3345e = "CTGKM3345E";

	public final static String ctgkm3346e = "CTGKM3346E";

	public final static String ctgkm3347e = "CTGKM3347E";

	public final static String ctgkm3348e = "CTGKM3348E";

	public final static String ctgkm3349i = "CTGKM3349I";

	public final static String ctgkm3350i = "CTGKM3350I";

	public final static String ctgkm3351e = "CTGKM3351E";

	public final static String ctgkm3352e = "CTGKM3352E";

	public final static String ctgkm3353e = "CTGKM3353E";

	public final static String ctgkm3354e = "CTGKM3354E";

	public final static String ctgkm3355e = "CTGKM3355E";

	public final static String ctgkm3356e = "CTGKM3356E";

	public final static String ctgkm3357e = "CTGKM3357E";

	public final static String ctgkm3358e = "CTGKM3358E";

	public final static String ctgkm3359e = "CTGKM3359E";

	public final static String ctgkm3360i = "CTGKM3360I";

	public final static String ctgkm3361i = "CTGKM3361I";

	public final static String ctgkm3362i = "CTGKM3362I";

	public final static String ctgkm3363i = "CTGKM3363I";

	public final static String ctgkm3364i = "CTGKM3364I";

	public final static String ctgkm3365e = "CTGKM3365E";

	public final static String ctgkm3366e = "CTGKM3366E";

	public final static String ctgkm3367e = "CTGKM3367E";

	public final static String ctgkm3368e = "CTGKM3368E";

	public final static String ctgkm3369e = "CTGKM3369E";

	public final static String ctgkm3370i = "CTGKM3370I";

	public final static String ctgkm3371e = "CTGKM3371E";

	public final static String ctgkm3372e = "CTGKM3372E";

	public final static String ctgkm3374i = "CTGKM3374I";

	public final static String ctgkm3375i = "CTGKM3375I";

	public final static String ctgkm3376i = "CTGKM3376I";

	public final static String ctgkm3377i = "CTGKM3377I";

	public final static String ctgkm3378i = "CTGKM3378I";

	public final static String ctgkm3379i = "CTGKM3379I";

	public final static String ctgkm3380e = "CTGKM3380E";

	public final static String ctgkm3381e = "CTGKM3381E";

	public final static String ctgkm3382i = "CTGKM3382I";

	public final static String ctgkm3383i = "CTGKM3383I";

	public final static String ctgkm3384i = "CTGKM3384I";

	public final static String ctgkm3385i = "CTGKM3385I";

	public final static String ctgkm3386i = "CTGKM3386I";

	public final static String ctgkm3387i = "CTGKM3387I";

	public final static String ctgkm3388i = "CTGKM3388I";

	/**
	 * Declared after ctgkm3388i even though its digits are lower. It shares 3383 with ctgkm3383i
	 * above, and ctgkm3384w in the same way shares 3384 with ctgkm3384i.
	 */
	public final static String ctgkm3383e = "CTGKM3383E";

	public final static String ctgkm3384w = "CTGKM3384W";

	public final static String ctgkm3389i = "CTGKM3389I";

	public final static String ctgkm3390i = "CTGKM3390I";

	public final static String ctgkm3391e = "CTGKM3391E";

	public final static String ctgkm3392i = "CTGKM3392I";

	public final static String ctgkm3393e = "CTGKM3393E";

	public final static String ctgkm3394e = "CTGKM3394E";

	public final static String ctgkm3395e = "CTGKM3395E";

	public final static String ctgkm3396i = "CTGKM3396I";

	public final static String ctgkm3397e = "CTGKM3397E";

	public final static String ctgkm3398e = "CTGKM3398E";

	public final static String ctgkm3399e = "CTGKM3399E";

	public final static String ctgkm3400e = "CTGKM3400E";

	public final static String ctgkm3401e = "CTGKM3401E";

	public final static String ctgkm3402e = "CTGKM3402E";

	public final static String ctgkm3403e = "CTGKM3403E";

	public final static String ctgkm3404i = "CTGKM3404I";

	public final static String ctgkm3405e = "CTGKM3405E";

	public final static String ctgkm3406e = "CTGKM3406E";

	public final static String ctgkm3407e = "CTGKM3407E";

	public final static String ctgkm3408e = "CTGKM3408E";

	public final static String ctgkm3409i = "CTGKM3409I";

	public final static String ctgkm3410e = "CTGKM3410E";

	public final static String ctgkm3411i = "CTGKM3411I";

	public final static String ctgkm3412i = "CTGKM3412I";

	public final static String ctgkm3413i = "CTGKM3413I";

	public final static String ctgkm3414e = "CTGKM3414E";

	public final static String ctgkm3415e = "CTGKM3415E";

	public final static String ctgkm3416i = "CTGKM3416I";

	public final static String ctgkm3417i = "CTGKM3417I";

	public final static String ctgkm3418e = "CTGKM3418E";

	public final static String ctgkm3419e = "CTGKM3419E";

	public final static String ctgkm3420i = "CTGKM3420I";

	public final static String ctgkm3421e = "CTGKM3421E";

	public final static String ctgkm3422e = "CTGKM3422E";

	public final static String ctgkm3423e = "CTGKM3423E";

	public final static String ctgkm3424e = "CTGKM3424E";

	public final static String ctgkm3425e = "CTGKM3425E";

	public final static String ctgkm3426e = "CTGKM3426E";

	public final static String ctgkm3427e = "CTGKM3427E";

	public final static String ctgkm3428e = "CTGKM3428E";

	public final static String ctgkm3429e = "CTGKM3429E";

	public final static String ctgkm3430e = "CTGKM3430E";

	public final static String ctgkm3431e = "CTGKM3431E";

	public final static String ctgkm3432e = "CTGKM3432E";

	public final static String ctgkm3433i = "CTGKM3433I";

	public final static String ctgkm3434e = "CTGKM3434E";

	public final static String ctgkm3435i = "CTGKM3435I";

	public final static String ctgkm3436e = "CTGKM3436E";

	public final static String ctgkm3437i = "CTGKM3437I";

	public final static String ctgkm3438e = "CTGKM3438E";

	public final static String ctgkm3439e = "CTGKM3439E";

	public final static String ctgkm3440e = "CTGKM3440E";

	public final static String ctgkm3441i = "CTGKM3441I";

	public final static String ctgkm3442i = "CTGKM3442I";

	public final static String ctgkm3443e = "CTGKM3443E";

	public final static String ctgkm3444e = "CTGKM3444E";

	public final static String ctgkm3445i = "CTGKM3445I";

	public final static String ctgkm3446i = "CTGKM3446I";

	public final static String ctgkm3447i = "CTGKM3447I";

	public final static String ctgkm3448i = "CTGKM3448I";

	public final static String ctgkm3449e = "CTGKM3449E";

	public final static String ctgkm3450e = "CTGKM3450E";

	public final static String ctgkm3451e = "CTGKM3451E";

	public final static String ctgkm3452i = "CTGKM3452I";

	public final static String ctgkm3453e = "CTGKM3453E";

	public final static String ctgkm3454e = "CTGKM3454E";

	public final static String ctgkm3455e = "CTGKM3455E";

	public final static String ctgkm3456e = "CTGKM3456E";

	public final static String ctgkm3457e = "CTGKM3457E";

	public final static String ctgkm3458e = "CTGKM3458E";

	public final static String ctgkm3459e = "CTGKM3459E";

	public final static String ctgkm3460e = "CTGKM3460E";

	public final static String ctgkm3461e = "CTGKM3461E";

	public final static String ctgkm3462e = "CTGKM3462E";

	public final static String ctgkm3463e = "CTGKM3463E";

	public final static String ctgkm3464e = "CTGKM3464E";

	public final static String ctgkm3465i = "CTGKM3465I";

	public final static String ctgkm3466e = "CTGKM3466E";

	public final static String ctgkm3467e = "CTGKM3467E";

	public final static String ctgkm3468e = "CTGKM3468E";

	public final static String ctgkm3469e = "CTGKM3469E";

	public final static String ctgkm3470e = "CTGKM3470E";

	public final static String ctgkm3471e = "CTGKM3471E";

	public final static String ctgkm3472e = "CTGKM3472E";

	public final static String ctgkm3473e = "CTGKM3473E";

	public final static String ctgkm3474e = "CTGKM3474E";

	public final static String ctgkm3475e = "CTGKM3475E";

	public final static String ctgkm3476e = "CTGKM3476E";

	public final static String ctgkm3477e = "CTGKM3477E";

	public final static String ctgkm3478i = "CTGKM3478I";

	public final static String ctgkm3479e = "CTGKM3479E";

	public final static String ctgkm3480i = "CTGKM3480I";

	public final static String ctgkm3481e = "CTGKM3481E";

	public final static String ctgkm3482i = "CTGKM3482I";

	public final static String ctgkm3483e = "CTGKM3483E";

	public final static String ctgkm3484e = "CTGKM3484E";

	public final static String ctgkm3485e = "CTGKM3485E";

	public final static String ctgkm3486i = "CTGKM3486I";

	public final static String ctgkm3487i = "CTGKM3487I";

	/**
	 * The 50xx E keys, 5001 to 5010, sit between ctgkm3487i and ctgkm3488e. The 34xx sequence
	 * continues after them.
	 */
	public final static String ctgkm5001e = "CTGKM5001E";

	public final static String ctgkm5002e = "CTGKM5002E";

	public final static String ctgkm5003e = "CTGKM5003E";

	public final static String ctgkm5004e = "CTGKM5004E";

	public final static String ctgkm5005e = "CTGKM5005E";

	public final static String ctgkm5006e = "CTGKM5006E";

	public final static String ctgkm5007e = "CTGKM5007E";

	public final static String ctgkm5008e = "CTGKM5008E";

	public final static String ctgkm5009e = "CTGKM5009E";

	public final static String ctgkm5010e = "CTGKM5010E";

	public final static String ctgkm3488e = "CTGKM3488E";

	public final static String ctgkm3489e = "CTGKM3489E";

	/**
	 * Declared before ctgkm3490e although its number is higher. The 349x keys in this stretch are
	 * not in numeric order.
	 */
	public final static String ctgkm3496e = "CTGKM3496E";

	public final static String ctgkm3490e = "CTGKM3490E";

	public final static String ctgkm3491i = "CTGKM3491I";

	public final static String ctgkm3492i = "CTGKM3492I";

	public final static String ctgkm3494e = "CTGKM3494E";

	public final static String ctgkm3495e = "CTGKM3495E";

	public final static String ctgkm3497e = "CTGKM3497E";

	public final static String ctgkm3498e = "CTGKM3498E";

	public final static String ctgkm3499e = "CTGKM3499E";

	public final static String ctgkm3500i = "CTGKM3500I";

	public final static String ctgkm3501e = "CTGKM3501E";

	public final static String ctgkm3502e = "CTGKM3502E";

	public final static String ctgkm3503e = "CTGKM3503E";

	public final static String ctgkm3504e = "CTGKM3504E";

	public final static String ctgkm3505e = "CTGKM3505E";

	public final static String ctgkm3506e = "CTGKM3506E";

	/**
	 * Twin of ctgkm3488e, which is declared a little earlier. In the same way, ctgkm3506i follows
	 * ctgkm3506e with only the last letter changed.
	 */
	public final static String ctgkm3488i = "CTGKM3488I";

	public final static String ctgkm3493e = "CTGKM3493E";

	public final static String ctgkm3506i = "CTGKM3506I";

	public final static String ctgkm3509i = "CTGKM3509I";

	public final static String ctgkm3508e = "CTGKM3508E";

	public final static String ctgkm3507e = "CTGKM3507E";

	/**
	 * The only 36xx key. It sits between ctgkm3507e and ctgkm3510i, inside the 35xx run.
	 */
	public final static String ctgkm3600i = "CTGKM3600I";

	public final static String ctgkm3510i = "CTGKM3510I";

	public final static String ctgkm3511i = "CTGKM3511I";

	public final static String ctgkm3512e = "CTGKM3512E";

	public final static String ctgkm3513e = "CTGKM3513E";

	public final static String ctgkm3514i = "CTGKM3514I";

	public final static String ctgkm3515e = "CTGKM3515E";

	public final static String ctgkm3516i = "CTGKM3516I";

	public final static String ctgkm3517i = "CTGKM3517I";

	public final static String ctgkm3518e = "CTGKM3518E";

	public final static String ctgkm3519e = "CTGKM3519E";

	public final static String ctgkm3520i = "CTGKM3520I";

	public final static String ctgkm3521e = "CTGKM3521E";

	public final static String ctgkm3522i = "CTGKM3522I";

	public final static String ctgkm3523i = "CTGKM3523I";

	public final static String ctgkm3524i = "CTGKM3524I";

	public final static String ctgkm3525i = "CTGKM3525I";

	public final static String ctgkm3526i = "CTGKM3526I";

	public final static String ctgkm3527i = "CTGKM3527I";

	public final static String ctgkm3528i = "CTGKM3528I";

	public final static String ctgkm3529e = "CTGKM3529E";

	public final static String ctgkm3530e = "CTGKM3530E";

	public final static String ctgkm3531e = "CTGKM3531E";

	public final static String ctgkm3532e = "CTGKM3532E";

	public final static String ctgkm3533i = "CTGKM3533I";

	public final static String ctgkm3534i = "CTGKM3534I";

	public final static String ctgkm3535e = "CTGKM3535E";

	public final static String ctgkm3536i = "CTGKM3536I";

	public final static String ctgkm3537e = "CTGKM3537E";

	public final static String ctgkm3538e = "CTGKM3538E";

	public final static String ctgkm3539e = "CTGKM3539E";

	public final static String ctgkm3540e = "CTGKM3540E";

	public final static String ctgkm3541e = "CTGKM3541E";

	public final static String ctgkm3542e = "CTGKM3542E";

	public final static String ctgkm3385w = "CTGKM3385W";

	public final static String ctgkm3386w = "CTGKM3386W";

	public final static String ctgkm3543e = "CTGKM3543E";

	public final static String ctgkm3544e = "CTGKM3544E";

	public final static String ctgkm3545i = "CTGKM3545I";

	public final static String ctgkm3546e = "CTGKM3546E";

	public final static String ctgkm3547i = "CTGKM3547I";

	public final static String ctgkm3548i = "CTGKM3548I";

	public final static String ctgkm3549i = "CTGKM3549I";

	public final static String ctgkm3550i = "CTGKM3550I";

	public final static String ctgkm3551e = "CTGKM3551E";

	public final static String ctgkm3552e = "CTGKM3552E";

	public final static String ctgkm3553e = "CTGKM3553E";

	public final static String ctgkm3554i = "CTGKM3554I";

	public final static String ctgkm3555i = "CTGKM3555I";

	public final static String ctgkm3556i = "CTGKM3556I";

	public final static String ctgkm3561i = "CTGKM3561I";

	public final static String ctgkm3562e = "CTGKM3562E";

	public final static String ctgkm3563e = "CTGKM3563E";

	public final static String ctgkm3564i = "CTGKM3564I";

	public final static String ctgkm3565i = "CTGKM3565I";

	public final static String ctgkm3566e = "CTGKM3566E";

	public final static String ctgkm3567e = "CTGKM3567E";

	public final static String ctgkm3568i = "CTGKM3568I";

	public final static String ctgkm3569i = "CTGKM3569I";

	public final static String ctgkm3570e = "CTGKM3570E";

	public final static String ctgkm3571e = "CTGKM3571E";

	public final static String ctgkm3572e = "CTGKM3572E";

	public final static String ctgkm3573e = "CTGKM3573E";

	public final static String ctgkm3574i = "CTGKM3574I";

	public final static String ctgkm3575e = "CTGKM3575E";

	public final static String ctgkm3576e = "CTGKM3576E";

	public final static String ctgkm3577e = "CTGKM3577E";

	public final static String ctgkm3578e = "CTGKM3578E";

	/**
	 * A 62xx key placed between ctgkm3578e and ctgkm3579e. The 6263 to 6266 keys that follow are
	 * likewise outside the 62xx keys declared earlier.
	 */
	public final static String ctgkm6227e = "CTGKM6227E";

	public final static String ctgkm3579e = "CTGKM3579E";

	public final static String ctgkm6263e = "CTGKM6263E";

	public final static String ctgkm6264i = "CTGKM6264I";

	public final static String ctgkm6265e = "CTGKM6265E";

	public final static String ctgkm6266e = "CTGKM6266E";

	/**
	 * ctgkm7051e is declared before ctgkm7050e. Like every other key in this class, it is reached
	 * by its field name, so the order of declaration has no effect on the values callers receive.
	 */
	public final static String ctgkm7051e = "CTGKM7051E";

	public final static String ctgkm7050e = "CTGKM7050E";
}
