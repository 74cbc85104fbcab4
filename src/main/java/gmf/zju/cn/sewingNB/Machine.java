/*
 * Keeps the sewing machine's settings for each running mode, saves every change to
 * SharedPreferences, and encodes the settings into binary frames sent over a bound
 * BluetoothConnectService. BindPreference must run first, because every Set method, in this class
 * and in the inner mode classes, writes through mPreference. BindPreference loads each stored
 * value through the matching setter. SetMode picks the mode object that backtackMode points at.
 * WriteMachineState then combines the current mode, that object, the option flags and a one-shot
 * needle request into a 24-byte state frame. Readcfg sends a separate fixed 12-byte request frame
 * protected by CRC16.
 */
package gmf.zju.cn.sewingNB;

import android.content.SharedPreferences;

/**
 * Implementing Constant is what makes the preference keys, their defaults and CMDCODE_TestData
 * usable here without qualification.
 */
public class Machine implements Constant {
    /**
     * True only while BindPreference is reloading stored values. While it is set,
     * WriteMachineState returns at once, so the reload sends no frames.
     */
    private boolean InitFlag = false;

    /**
     * Saved by its ordinal under RunningMode_key. The constructor does not read preferences, so
     * this stays FreeSewing until BindPreference or SetMode changes it.
     */
    private RunningModeEnum RunningMode = RunningModeEnum.FreeSewing;

    /**
     * Option flags packed by WriteMachineState: Auto goes to byte 21 and the other five become
     * bits of byte 20. These initial values hold only until BindPreference replaces them with
     * stored ones.
     */
    private boolean Auto = false;
    private boolean Trim = true;
    private boolean StopPos = false;
    private boolean SoftStart = false;
    private boolean FootUpInter = false;
    private boolean FootUpTrim = false;
    /**
     * One-shot request set by Needle and cleared by the next WriteMachineState that actually
     * builds a frame. It is not saved to preferences.
     */
    private boolean NeedleOnce = false;

    /**
     * Points at the settings object of the current RunningMode. It is null in ContinualSewing,
     * which has no BacktackMode object, and WriteMachineState then reads continualMode instead.
     */
    public BacktackMode backtackMode = null;
    public FreeSewingMode freeSewingMode = null;
    public FixedStitchMode fixedStitchMode = null;
    public FourSegSewing fourSegSewing = null;
    public SevenSegSewing sevenSegSewing = null;
    public ContinualMode continualMode = null;
    public PMode pMode = null;
    /**
     * Starts disconnected with an empty device name. Nothing in this class updates either field.
     */
    public ConnectStateEnum ConnectState = ConnectStateEnum.BT_DISCONNECTED;
    public String ConnectedDeviceName = "";

    /**
     * Null until BindConnectService and again after UnbindConnectService. WriteMachineState builds
     * no frame while it is null, and Readcfg needs it bound.
     */
    private BluetoothConnectService mBluetoothConnectService = null;

    private SharedPreferences mPreference = null;

    /**
     * Creates one settings object per mode up front. SetMode then only swaps a reference, and each
     * mode keeps its own values across switches. backtackMode starts on freeSewingMode to match
     * the initial RunningMode.
     */
    public Machine() {
        freeSewingMode = new FreeSewingMode();
        fixedStitchMode = new FixedStitchMode();
        fourSegSewing = new FourSegSewing();
        sevenSegSewing = new SevenSegSewing();
        continualMode = new ContinualMode();
        pMode = new PMode();

        backtackMode = freeSewingMode;
    }

    public void SetMode(RunningModeEnum mode) {
        RunningMode = mode;

        // ContinualSewing lands in the default branch, so backtackMode becomes null for that mode.
        switch (mode) {
            case FreeSewing:
                backtackMode = freeSewingMode;
                break;
            case FixedStitchSewing:
                backtackMode = fixedStitchMode;
                break;
            case FourSegSewing:
                backtackMode = fourSegSewing;
                break;
            case SevenSegSewing:
                backtackMode = sevenSegSewing;
                break;
            case PSewing:
                backtackMode = pMode;
                break;
            default:
                backtackMode = null;
                break;
        }
        // Stores the ordinal, so reordering RunningModeEnum would make a stored value select a
        // different mode on the next BindPreference.
        mPreference.edit().putInt(RunningMode_key, RunningMode.ordinal()).apply();
    }

    public RunningModeEnum GetMode() {
        return RunningMode;
    }

    /**
     * Each option setter updates the field first and then saves it with apply, which writes
     * asynchronously. WriteMachineState reads the in-memory field, not the stored value.
     */
    public void SetAuto(boolean auto) {
        Auto = auto;
        mPreference.edit().putBoolean(Auto_key, auto).apply();
    }

    public void SetTrim(boolean trim) {
        Trim = trim;
        mPreference.edit().putBoolean(Trim_key, trim).apply();
    }

    public void SetStopPos(boolean stopPos) {
        StopPos = stopPos;
        mPreference.edit().putBoolean(StopPos_key, stopPos).apply();
    }

    public void SetSoftStart(boolean softStart) {
        SoftStart = softStart;
        mPreference.edit().putBoolean(SoftStart_key, softStart).apply();
    }

    public void SetFootUpInter(boolean footUpInter) {
        FootUpInter = footUpInter;
        mPreference.edit().putBoolean(FootUpInter_key, footUpInter).apply();
    }

    public void SetFootUpTrim(boolean footUpTrim) {
        FootUpTrim = footUpTrim;
        mPreference.edit().putBoolean(FootUpTrim_key, footUpTrim).apply();
    }

    public boolean GetAuto() {
        return Auto;
    }

    public boolean GetTrim() {
        return Trim;
    }

    public boolean GetStopPos() {
        return StopPos;
    }

    public boolean GetSoftStart() {
        return SoftStart;
    }

    public boolean GetFootUpInter() {
        return FootUpInter;
    }

    public boolean GetFootUpTrim() {
        return FootUpTrim;
    }

    /**
     * Only raises the flag and sends nothing. The next WriteMachineState that builds a frame puts
     * 1 in byte 6 once and clears the flag.
     */
    public void Needle() {
        NeedleOnce = true;
    }

    /**
     * The service passed here carries both frame types. Unbinding stops WriteMachineState from
     * sending without touching any settings.
     */
    public void BindConnectService(BluetoothConnectService service) {
        mBluetoothConnectService = service;
    }

    public void UnbindConnectService() {
        mBluetoothConnectService = null;
    }

    /**
     * Builds a 12-byte request with CMDCODE_TestData as the command byte. Byte 2 is 8, the number
     * of bytes after byte 3 with the CRC included, just as byte 2 is 20 in the 24-byte state
     * frame. It does not look at InitFlag or any saved setting.
     */
    public void Readcfg() {
        byte[] writeToMachine = new byte[12];
        writeToMachine[0] = 0x02;
        writeToMachine[1] = 0x55;
        writeToMachine[2] = 0x08;
        writeToMachine[3] = 0x00;
        writeToMachine[4] = CMDCODE_TestData;
        writeToMachine[5] = 0x00;
        writeToMachine[6] = 0x00;
        writeToMachine[7] = 0x00;
        writeToMachine[8] = 0x60;
        writeToMachine[9] = 0x00;
        // CRC16.CRC_16 gets the buffer with 0 and 10, the ten bytes before the trailer, so bytes
        // 10 and 11 must be filled only after this call.
        short result = CRC16.CRC_16(writeToMachine, 0, 10);
        // The CRC goes out low byte first. Masking with 0xff00 before the shift keeps only the
        // high byte of the short.
        writeToMachine[10] = (byte) (result & 0x00ff);
        writeToMachine[11] = (byte) ((result & 0xff00) >> 8);
        mBluetoothConnectService.write(writeToMachine);
    }

    /**
     * Sends a 24-byte state frame. Bytes 0-4 are a fixed header and byte 2 is 20, the count of
     * bytes that follow the length field, the two trailer bytes included. The trailer is a plain
     * 16-bit sum of bytes 0..21, stored low byte first. It is not the CRC16 that Readcfg uses.
     */
    public void WriteMachineState(int PModeNum) {
        // A frame requested during BindPreference is dropped, not queued. A pending Needle request
        // stays set and goes out with a later frame.
        if (InitFlag)
            return;
        // Without a bound service no frame is built at all, so NeedleOnce is not consumed either.
        if (mBluetoothConnectService != null) {
            byte[] writeToMachine = new byte[24];
            short sum = 0;
            writeToMachine[0] = 0x02;
            writeToMachine[1] = 0x55;
            writeToMachine[2] = 20;
            writeToMachine[3] = 0x00;
            writeToMachine[4] = 0x03;
            // In PSewing byte 5 is PModeNum + 1, so slot 0 goes out as 1; every other mode sends
            // 0. PModeNum also indexes pMode at byte 19 and must lie in 0..14 there, or GetP
            // throws.
            if (GetMode() == RunningModeEnum.PSewing)
                writeToMachine[5] = (byte) (PModeNum + 1);
            else
                writeToMachine[5] = 0x00;
            // Clearing the flag right after copying it means one Needle call marks exactly one
            // sent frame.
            if (NeedleOnce) {
                writeToMachine[6] = 0x01;
                NeedleOnce = false;
            } else
                writeToMachine[6] = 0x00;
            // Byte 7 carries a code per mode: 0 free, 1 fixed stitch, 2 continual, 3 four-segment,
            // 4 seven-segment, 6 P. Bytes 12..15 carry E..H in packed BCD for the modes that have
            // them and 0 otherwise. Fixed stitch fills only byte 12.
            switch (GetMode()) {
                case FreeSewing:
                    writeToMachine[7] = 0;
                    writeToMachine[12] = 0;
                    writeToMachine[13] = 0;
                    writeToMachine[14] = 0;
                    writeToMachine[15] = 0;
                    break;
                case FixedStitchSewing:
                    writeToMachine[7] = 1;
                    // EFGHConvert packs the decimal setting into two digits, for example E = 25
                    // goes out as 0x25.
                    writeToMachine[12] = EFGHConvert(fixedStitchMode.GetE());
                    writeToMachine[13] = 0;
                    writeToMachine[14] = 0;
                    writeToMachine[15] = 0;
                    break;
                case FourSegSewing:
                    writeToMachine[7] = 3;
                    writeToMachine[12] = EFGHConvert(fourSegSewing.GetE());
                    writeToMachine[13] = EFGHConvert(fourSegSewing.GetF());
                    writeToMachine[14] = EFGHConvert(fourSegSewing.GetG());
                    writeToMachine[15] = EFGHConvert(fourSegSewing.GetH());
                    break;
                case SevenSegSewing:
                    writeToMachine[7] = 4;
                    writeToMachine[12] = EFGHConvert(sevenSegSewing.GetE());
                    writeToMachine[13] = EFGHConvert(sevenSegSewing.GetF());
                    writeToMachine[14] = EFGHConvert(sevenSegSewing.GetG());
                    writeToMachine[15] = EFGHConvert(sevenSegSewing.GetH());
                    break;
                case PSewing:
                    writeToMachine[7] = 6;
                    writeToMachine[12] = 0;
                    writeToMachine[13] = 0;
                    writeToMachine[14] = 0;
                    writeToMachine[15] = 0;
                    break;
                case ContinualSewing:
                    writeToMachine[7] = 2;
                    writeToMachine[12] = 0;
                    writeToMachine[13] = 0;
                    writeToMachine[14] = 0;
                    writeToMachine[15] = 0;
                    break;
                // Every RunningModeEnum constant has a case above, so this branch is not reached.
                // If it were, bytes 7 and 12..15 would keep the zeros of the new array.
                default:
                    //nothing to do
            }
            // Each A..D int is cast to byte and keeps only its low 8 bits, so a stored 300 would
            // be sent as 44.
            if (backtackMode != null) {
                writeToMachine[8] = (byte) (backtackMode.GetA());
                writeToMachine[9] = (byte) (backtackMode.GetB());
                writeToMachine[10] = (byte) (backtackMode.GetC());
                writeToMachine[11] = (byte) (backtackMode.GetD());
            } else {
                // In ContinualSewing, A, B and D come from continualMode. Byte 10 is 0 because
                // that mode has no C value.
                writeToMachine[8] = (byte) (continualMode.GetA());
                writeToMachine[9] = (byte) (continualMode.GetB());
                writeToMachine[10] = 0;
                writeToMachine[11] = (byte) (continualMode.GetD());
            }
            // When both Once and Twice are set, Once wins and byte 16 is 1. Byte 17 follows the
            // same rule for the end flags. Continual sewing has no backtack settings and sends 0
            // in both.
            if (backtackMode != null) {
                if (backtackMode.GetStartBacktackOnce())
                    writeToMachine[16] = 0x01;
                else if (backtackMode.GetStartBacktackTwice())
                    writeToMachine[16] = 0x02;
                else
                    writeToMachine[16] = 0x00;
                if (backtackMode.GetEndBacktackOnce())
                    writeToMachine[17] = 0x01;
                else if (backtackMode.GetEndBacktackTwice())
                    writeToMachine[17] = 0x02;
                else
                    writeToMachine[17] = 0x00;
            } else {
                writeToMachine[16] = 0x00;
                writeToMachine[17] = 0x00;
            }
            // Bytes 18 and 20 start at 0. Byte 20 is then built up only by adding the option bits
            // below.
            writeToMachine[18] = 0x00;
            // The selected P slot is cast to byte, so only its low 8 bits are sent.
            if (GetMode() == RunningModeEnum.PSewing) {
                writeToMachine[19] = (byte) pMode.GetP(PModeNum);
            } else {
                writeToMachine[19] = 0;
            }
            // Option bits: Trim 0x01, FootUpInter 0x02, FootUpTrim 0x04, StopPos 0x08, SoftStart
            // 0x10. With only Trim and StopPos on, byte 20 is 1 + 8 = 9. Compound += on a byte
            // casts back implicitly, and the total never exceeds 0x1F.
            writeToMachine[20] = 0x00;
            if (GetTrim())
                writeToMachine[20]++;
            if (GetFootUpInter())
                writeToMachine[20] += 2;
            if (GetFootUpTrim())
                writeToMachine[20] += 4;
            if (GetStopPos())
                writeToMachine[20] += 8;
            if (GetSoftStart())
                writeToMachine[20] += 0x10;
            if (GetAuto())
                writeToMachine[21] = 0x01;
            else
                writeToMachine[21] = 0x00;
            // Masking with 0xff adds each byte as 0..255 instead of as a negative value.
            // Twenty-two bytes can add up to at most 5610, which fits in the short. For example, a
            // sum of 300 (0x012C) goes out as 0x2C and then 0x01.
            for (int i = 0; i < 22; i++)
                sum += (writeToMachine[i] & 0xff);
            writeToMachine[22] = (byte) (sum & 0xff);
            writeToMachine[23] = (byte) ((sum & 0xff00) >> 8);
            // This is the only send in the method, after every byte, trailer included, is filled.
            mBluetoothConnectService.write(writeToMachine);
        }
    }

    /**
     * Packs a decimal 0..99 into BCD with the tens digit in the high nibble: 47 becomes 4*16+7 =
     * 71 = 0x47. From 100 up, the tens spill past one nibble (123 becomes 195, 0xC3), and the 0xff
     * mask drops anything above 8 bits, so 160 becomes 0.
     */
    private byte EFGHConvert(int value) {
        value = ((value / 10) * 16 + (value % 10));
        return (byte) (value & 0xff);
    }

    /**
     * Reverses EFGHConvert for one byte: 0x47 (71) gives 4*10+7 = 47. Only the low 8 bits are
     * read, and a nibble above 9 is used as it is, so 0xC3 gives 123.
     */
    public int InvEFGHConvert(int value)
    {
        value = ((value >> 4) & 0x0f) * 10 + (value & 0x0f);
        return value;
    }

    /**
     * Must run before any setter, since each setter writes through mPreference. InitFlag silences
     * WriteMachineState for the whole load. Each value read, or its default when the key is
     * absent, goes through the normal setter, which writes it straight back, so every key read
     * here is stored afterwards.
     */
    public void BindPreference(SharedPreferences sharedPreferences) {
        mPreference = sharedPreferences;
        InitFlag = true;

        // The stored ordinal indexes RunningModeEnum.values(). A number outside 0..5 would throw
        // ArrayIndexOutOfBoundsException before anything else loads.
        int runMode = mPreference.getInt(RunningMode_key, RunningMode_default);
        // SetMode only repoints backtackMode, so it is fine that the mode objects get their values
        // after this line.
        SetMode(RunningModeEnum.values()[runMode]);
        SetAuto(mPreference.getBoolean(Auto_key, Auto_default));
        SetTrim(mPreference.getBoolean(Trim_key, Trim_default));
        SetStopPos(mPreference.getBoolean(StopPos_key, StopPos_default));
        SetSoftStart(mPreference.getBoolean(SoftStart_key, SoftStart_default));
        SetFootUpInter(mPreference.getBoolean(FootUpInter_key, FootUpInter_default));
        SetFootUpTrim(mPreference.getBoolean(FootUpTrim_key, FootUpTrim_default));

        // Each mode reloads its own keys, so settings made in one mode never leak into another.
        freeSewingMode.SetStartBacktackOnce(mPreference.getBoolean(Free_StartBacktackOnce_key, Free_StartBacktackOnce_default));
        freeSewingMode.SetStartBacktackTwice(mPreference.getBoolean(Free_StartBacktackTwice_key, Free_StartBacktackTwice_default));
        freeSewingMode.SetEndBacktackOnce(mPreference.getBoolean(Free_EndBacktackOnce_key, Free_EndBacktackOnce_default));
        freeSewingMode.SetEndBacktackTwice(mPreference.getBoolean(Free_EndBacktackTwice_key, Free_EndBacktackTwice_default));
        freeSewingMode.SetA(mPreference.getInt(Free_A_key, Free_A_default));
        freeSewingMode.SetB(mPreference.getInt(Free_B_key, Free_B_default));
        freeSewingMode.SetC(mPreference.getInt(Free_C_key, Free_C_default));
        freeSewingMode.SetD(mPreference.getInt(Free_D_key, Free_D_default));

        fixedStitchMode.SetStartBacktackOnce(mPreference.getBoolean(Fixed_StartBacktackOnce_key, Fixed_StartBacktackOnce_default));
        fixedStitchMode.SetStartBacktackTwice(mPreference.getBoolean(Fixed_StartBacktackTwice_key, Fixed_StartBacktackTwice_default));
        fixedStitchMode.SetEndBacktackOnce(mPreference.getBoolean(Fixed_EndBacktackOnce_key, Fixed_EndBacktackOnce_default));
        fixedStitchMode.SetEndBacktackTwice(mPreference.getBoolean(Fixed_EndBacktackTwice_key, Fixed_EndBacktackTwice_default));
        fixedStitchMode.SetA(mPreference.getInt(Fixed_A_key, Fixed_A_default));
        fixedStitchMode.SetB(mPreference.getInt(Fixed_B_key, Fixed_B_default));
        fixedStitchMode.SetC(mPreference.getInt(Fixed_C_key, Fixed_C_default));
        fixedStitchMode.SetD(mPreference.getInt(Fixed_D_key, Fixed_D_default));
        fixedStitchMode.SetE(mPreference.getInt(Fixed_E_key, Fixed_E_default));

        fourSegSewing.SetStartBacktackOnce(mPreference.getBoolean(FourSeg_StartBacktackOnce_key, FourSeg_StartBacktackOnce_default));
        fourSegSewing.SetStartBacktackTwice(mPreference.getBoolean(FourSeg_StartBacktackTwice_key, FourSeg_StartBacktackTwice_default));
        fourSegSewing.SetEndBacktackOnce(mPreference.getBoolean(FourSeg_EndBacktackOnce_key, FourSeg_EndBacktackOnce_default));
        fourSegSewing.SetEndBacktackTwice(mPreference.getBoolean(FourSeg_EndBacktackTwice_key, FourSeg_EndBacktackTwice_default));
        fourSegSewing.SetA(mPreference.getInt(FourSeg_A_key, FourSeg_A_default));
        fourSegSewing.SetB(mPreference.getInt(FourSeg_B_key, FourSeg_B_default));
        fourSegSewing.SetC(mPreference.getInt(FourSeg_C_key, FourSeg_C_default));
        fourSegSewing.SetD(mPreference.getInt(FourSeg_D_key, FourSeg_D_default));
        fourSegSewing.SetE(mPreference.getInt(FourSeg_E_key, FourSeg_E_default));
        fourSegSewing.SetF(mPreference.getInt(FourSeg_F_key, FourSeg_F_default));
        fourSegSewing.SetG(mPreference.getInt(FourSeg_G_key, FourSeg_G_default));
        fourSegSewing.SetH(mPreference.getInt(FourSeg_H_key, FourSeg_H_default));

        sevenSegSewing.SetStartBacktackOnce(mPreference.getBoolean(SevenSeg_StartBacktackOnce_key, SevenSeg_StartBacktackOnce_default));
        sevenSegSewing.SetStartBacktackTwice(mPreference.getBoolean(SevenSeg_StartBacktackTwice_key, SevenSeg_StartBacktackTwice_default));
        sevenSegSewing.SetEndBacktackOnce(mPreference.getBoolean(SevenSeg_EndBacktackOnce_key, SevenSeg_EndBacktackOnce_default));
        sevenSegSewing.SetEndBacktackTwice(mPreference.getBoolean(SevenSeg_EndBacktackTwice_key, SevenSeg_EndBacktackTwice_default));
        sevenSegSewing.SetA(mPreference.getInt(SevenSeg_A_key, SevenSeg_A_default));
        sevenSegSewing.SetB(mPreference.getInt(SevenSeg_B_key, SevenSeg_B_default));
        sevenSegSewing.SetC(mPreference.getInt(SevenSeg_C_key, SevenSeg_C_default));
        sevenSegSewing.SetD(mPreference.getInt(SevenSeg_D_key, SevenSeg_D_default));
        sevenSegSewing.SetE(mPreference.getInt(SevenSeg_E_key, SevenSeg_E_default));
        sevenSegSewing.SetF(mPreference.getInt(SevenSeg_F_key, SevenSeg_F_default));
        sevenSegSewing.SetG(mPreference.getInt(SevenSeg_G_key, SevenSeg_G_default));
        sevenSegSewing.SetH(mPreference.getInt(SevenSeg_H_key, SevenSeg_H_default));

        pMode.SetStartBacktackOnce(mPreference.getBoolean(PMode_StartBacktackOnce_key, PMode_StartBacktackOnce_default));
        pMode.SetStartBacktackTwice(mPreference.getBoolean(PMode_StartBacktackTwice_key, PMode_StartBacktackTwice_default));
        pMode.SetEndBacktackOnce(mPreference.getBoolean(PMode_EndBacktackOnce_key, PMode_EndBacktackOnce_default));
        pMode.SetEndBacktackTwice(mPreference.getBoolean(PMode_EndBacktackTwice_key, PMode_EndBacktackTwice_default));
        pMode.SetA(mPreference.getInt(PMode_A_key, PMode_A_default));
        pMode.SetB(mPreference.getInt(PMode_B_key, PMode_B_default));
        pMode.SetC(mPreference.getInt(PMode_C_key, PMode_C_default));
        pMode.SetD(mPreference.getInt(PMode_D_key, PMode_D_default));
        // P slots 0 and 1 default to 15 and slots 2..14 to PMode_P_default. Each slot's key is
        // PMode_P_key followed by its index, for example PMode_P_key + "3" for slot 3.
        for (int i = 0; i < 2; i++)
            pMode.SetP(i, mPreference.getInt(PMode_P_key + String.valueOf(i), 15));
        for (int i = 2; i < 15; i++)
            pMode.SetP(i, mPreference.getInt(PMode_P_key + String.valueOf(i), PMode_P_default));

        // Continual mode stores only A, B and D, matching what WriteMachineState reads from it.
        continualMode.SetA(mPreference.getInt(Con_A_key, Con_A_default));
        continualMode.SetB(mPreference.getInt(Con_B_key, Con_B_default));
        continualMode.SetD(mPreference.getInt(Con_D_key, Con_D_default));

        // No frame went out during the load, so the loaded values reach the machine only with a
        // later WriteMachineState call.
        InitFlag = false;
    }

    /**
     * An inner, non-static class, so its setters can reach the outer mPreference. Each setter
     * saves under a Free_ key. The Once and Twice flags are independent fields that nothing here
     * keeps exclusive, and WriteMachineState gives Once precedence when both are set.
     */
    public class FreeSewingMode implements BacktackMode {
        private boolean StartBacktackOnce = false;
        private boolean StartBacktackTwice = false;
        private boolean EndBacktackOnce = false;
        private boolean EndBacktackTwice = false;
        private int A = 0;
        private int B = 0;
        private int C = 0;
        private int D = 0;

        public FreeSewingMode() {

        }

        @Override
        public void SetStartBacktackOnce(boolean once) {
            StartBacktackOnce = once;
            // Every setter in this class saves immediately, so user edits survive a restart
            // without any explicit save step.
            mPreference.edit().putBoolean(Free_StartBacktackOnce_key, once).apply();
        }

        @Override
        public void SetStartBacktackTwice(boolean twice) {
            StartBacktackTwice = twice;
            mPreference.edit().putBoolean(Free_StartBacktackTwice_key, twice).apply();
        }

        @Override
        public void SetEndBacktackOnce(boolean once) {
            EndBacktackOnce = once;
            mPreference.edit().putBoolean(Free_EndBacktackOnce_key, once).apply();
        }

        @Override
        public void SetEndBacktackTwice(boolean twice) {
            EndBacktackTwice = twice;
            mPreference.edit().putBoolean(Free_EndBacktackTwice_key, twice).apply();
        }

        @Override
        public boolean GetStartBacktackOnce() {
            return StartBacktackOnce;
        }

        @Override
        public boolean GetStartBacktackTwice() {
            return StartBacktackTwice;
        }

        @Override
        public boolean GetEndBacktackOnce() {
            return EndBacktackOnce;
        }

        @Override
        public boolean GetEndBacktackTwice() {
            return EndBacktackTwice;
        }

        @Override
        public void SetA(int value) {
            A = value;
            // Stored as the full int. The narrowing to a byte happens only when WriteMachineState
            // builds the frame.
            mPreference.edit().putInt(Free_A_key, value).apply();
        }

        @Override
        public void SetB(int value) {
            B = value;
            mPreference.edit().putInt(Free_B_key, value).apply();
        }

        @Override
        public void SetC(int value) {
            C = value;
            mPreference.edit().putInt(Free_C_key, value).apply();
        }

        @Override
        public void SetD(int value) {
            D = value;
            mPreference.edit().putInt(Free_D_key, value).apply();
        }

        @Override
        public int GetA() {
            return A;
        }

        @Override
        public int GetB() {
            return B;
        }

        @Override
        public int GetC() {
            return C;
        }

        @Override
        public int GetD() {
            return D;
        }
    }

    /**
     * Same shape as FreeSewingMode with Fixed_ keys, plus E, which WriteMachineState sends in BCD
     * in byte 12.
     */
    public class FixedStitchMode implements BacktackMode {
        private boolean StartBacktackOnce = false;
        private boolean StartBacktackTwice = false;
        private boolean EndBacktackOnce = false;
        private boolean EndBacktackTwice = false;
        private int A = 0;
        private int B = 0;
        private int C = 0;
        private int D = 0;
        /**
         * No initializer, so it is 0 until BindPreference loads Fixed_E_key or its default.
         */
        private int E;

        public FixedStitchMode() {

        }

        @Override
        public void SetStartBacktackOnce(boolean once) {
            StartBacktackOnce = once;
            mPreference.edit().putBoolean(Fixed_StartBacktackOnce_key, once).apply();
        }

        @Override
        public void SetStartBacktackTwice(boolean twice) {
            StartBacktackTwice = twice;
            mPreference.edit().putBoolean(Fixed_StartBacktackTwice_key, twice).apply();
        }

        @Override
        public void SetEndBacktackOnce(boolean once) {
            EndBacktackOnce = once;
            mPreference.edit().putBoolean(Fixed_EndBacktackOnce_key, once).apply();
        }

        @Override
        public void SetEndBacktackTwice(boolean twice) {
            EndBacktackTwice = twice;
            mPreference.edit().putBoolean(Fixed_EndBacktackTwice_key, twice).apply();
        }

        @Override
        public boolean GetStartBacktackOnce() {
            return StartBacktackOnce;
        }

        @Override
        public boolean GetStartBacktackTwice() {
            return StartBacktackTwice;
        }

        @Override
        public boolean GetEndBacktackOnce() {
            return EndBacktackOnce;
        }

        @Override
        public boolean GetEndBacktackTwice() {
            return EndBacktackTwice;
        }

        @Override
        public void SetA(int value) {
            A = value;
            mPreference.edit().putInt(Fixed_A_key, value).apply();
        }

        @Override
        public void SetB(int value) {
            B = value;
            mPreference.edit().putInt(Fixed_B_key, value).apply();
        }

        @Override
        public void SetC(int value) {
            C = value;
            mPreference.edit().putInt(Fixed_C_key, value).apply();
        }

        @Override
        public void SetD(int value) {
            D = value;
            mPreference.edit().putInt(Fixed_D_key, value).apply();
        }

        @Override
        public int GetA() {
            return A;
        }

        @Override
        public int GetB() {
            return B;
        }

        @Override
        public int GetC() {
            return C;
        }

        @Override
        public int GetD() {
            return D;
        }

        public void SetE(int value) {
            E = value;
            mPreference.edit().putInt(Fixed_E_key, value).apply();
        }

        public int GetE() {
            return E;
        }
    }

    /**
     * Same backtack and A..D handling under FourSeg_ keys. E..H go out in BCD in bytes 12..15, in
     * that order, when the mode is FourSegSewing.
     */
    public class FourSegSewing implements BacktackMode {
        private boolean StartBacktackOnce = false;
        private boolean StartBacktackTwice = false;
        private boolean EndBacktackOnce = false;
        private boolean EndBacktackTwice = false;
        private int A = 0;
        private int B = 0;
        private int C = 0;
        private int D = 0;
        private int E;
        private int F;
        private int G;
        private int H;

        public FourSegSewing() {

        }

        @Override
        public void SetStartBacktackOnce(boolean once) {
            StartBacktackOnce = once;
            mPreference.edit().putBoolean(FourSeg_StartBacktackOnce_key, once).apply();
        }

        @Override
        public void SetStartBacktackTwice(boolean twice) {
            StartBacktackTwice = twice;
            mPreference.edit().putBoolean(FourSeg_StartBacktackTwice_key, twice).apply();
        }

        @Override
        public void SetEndBacktackOnce(boolean once) {
            EndBacktackOnce = once;
            mPreference.edit().putBoolean(FourSeg_EndBacktackOnce_key, once).apply();
        }

        @Override
        public void SetEndBacktackTwice(boolean twice) {
            EndBacktackTwice = twice;
            mPreference.edit().putBoolean(FourSeg_EndBacktackTwice_key, twice).apply();
        }

        @Override
        public boolean GetStartBacktackOnce() {
            return StartBacktackOnce;
        }

        @Override
        public boolean GetStartBacktackTwice() {
            return StartBacktackTwice;
        }

        @Override
        public boolean GetEndBacktackOnce() {
            return EndBacktackOnce;
        }

        @Override
        public boolean GetEndBacktackTwice() {
            return EndBacktackTwice;
        }

        @Override
        public void SetA(int value) {
            A = value;
            mPreference.edit().putInt(FourSeg_A_key, value).apply();
        }

        @Override
        public void SetB(int value) {
            B = value;
            mPreference.edit().putInt(FourSeg_B_key, value).apply();
        }

        @Override
        public void SetC(int value) {
            C = value;
            mPreference.edit().putInt(FourSeg_C_key, value).apply();
        }

        @Override
        public void SetD(int value) {
            D = value;
            mPreference.edit().putInt(FourSeg_D_key, value).apply();
        }

        @Override
        public int GetA() {
            return A;
        }

        @Override
        public int GetB() {
            return B;
        }

        @Override
        public int GetC() {
            return C;
        }

        @Override
        public int GetD() {
            return D;
        }

        /**
         * E..H are saved as plain decimal ints. BCD packing is done only by EFGHConvert at send
         * time, and InvEFGHConvert turns a packed byte back into this form.
         */
        public void SetE(int value) {
            E = value;
            mPreference.edit().putInt(FourSeg_E_key, value).apply();
        }

        public void SetF(int value) {
            F = value;
            mPreference.edit().putInt(FourSeg_F_key, value).apply();
        }

        public void SetG(int value) {
            G = value;
            mPreference.edit().putInt(FourSeg_G_key, value).apply();
        }

        public void SetH(int value) {
            H = value;
            mPreference.edit().putInt(FourSeg_H_key, value).apply();
        }

        public int GetE() {
            return E;
        }

        public int GetF() {
            return F;
        }

        public int GetG() {
            return G;
        }

        public int GetH() {
            return H;
        }
    }

    /**
     * Same fields and persistence as FourSegSewing but under SevenSeg_ keys, and WriteMachineState
     * gives it mode code 4 instead of 3.
     */
    public class SevenSegSewing implements BacktackMode {
        private boolean StartBacktackOnce = false;
        private boolean StartBacktackTwice = false;
        private boolean EndBacktackOnce = false;
        private boolean EndBacktackTwice = false;
        private int A = 0;
        private int B = 0;
        private int C = 0;
        private int D = 0;
        private int E;
        private int F;
        private int G;
        private int H;

        public SevenSegSewing() {

        }

        @Override
        public void SetStartBacktackOnce(boolean once) {
            StartBacktackOnce = once;
            mPreference.edit().putBoolean(SevenSeg_StartBacktackOnce_key, once).apply();
        }

        @Override
        public void SetStartBacktackTwice(boolean twice) {
            StartBacktackTwice = twice;
            mPreference.edit().putBoolean(SevenSeg_StartBacktackTwice_key, twice).apply();
        }

        @Override
        public void SetEndBacktackOnce(boolean once) {
            EndBacktackOnce = once;
            mPreference.edit().putBoolean(SevenSeg_EndBacktackOnce_key, once).apply();
        }

        @Override
        public void SetEndBacktackTwice(boolean twice) {
            EndBacktackTwice = twice;
            mPreference.edit().putBoolean(SevenSeg_EndBacktackTwice_key, twice).apply();
        }

        @Override
        public boolean GetStartBacktackOnce() {
            return StartBacktackOnce;
        }

        @Override
        public boolean GetStartBacktackTwice() {
            return StartBacktackTwice;
        }

        @Override
        public boolean GetEndBacktackOnce() {
            return EndBacktackOnce;
        }

        @Override
        public boolean GetEndBacktackTwice() {
            return EndBacktackTwice;
        }

        @Override
        public void SetA(int value) {
            A = value;
            mPreference.edit().putInt(SevenSeg_A_key, value).apply();
        }

        @Override
        public void SetB(int value) {
            B = value;
            mPreference.edit().putInt(SevenSeg_B_key, value).apply();
        }

        @Override
        public void SetC(int value) {
            C = value;
            mPreference.edit().putInt(SevenSeg_C_key, value).apply();
        }

        @Override
        public void SetD(int value) {
            D = value;
            mPreference.edit().putInt(SevenSeg_D_key, value).apply();
        }

        @Override
        public int GetA() {
            return A;
        }

        @Override
        public int GetB() {
            return B;
        }

        @Override
        public int GetC() {
            return C;
        }

        @Override
        public int GetD() {
            return D;
        }

        /**
         * Like the four-segment setters, these keep decimal values that are packed only when sent.
         */
        public void SetE(int value) {
            E = value;
            mPreference.edit().putInt(SevenSeg_E_key, value).apply();
        }

        public void SetF(int value) {
            F = value;
            mPreference.edit().putInt(SevenSeg_F_key, value).apply();
        }

        public void SetG(int value) {
            G = value;
            mPreference.edit().putInt(SevenSeg_G_key, value).apply();
        }

        public void SetH(int value) {
            H = value;
            mPreference.edit().putInt(SevenSeg_H_key, value).apply();
        }

        public int GetE() {
            return E;
        }

        public int GetF() {
            return F;
        }

        public int GetG() {
            return G;
        }

        public int GetH() {
            return H;
        }
    }

    /**
     * Not a BacktackMode and holds no C value or backtack flags. WriteMachineState reads it
     * directly whenever backtackMode is null, which SetMode causes for ContinualSewing.
     */
    public class ContinualMode {
        private int A = 0;
        private int B = 0;
        private int D = 0;

        public ContinualMode() {

        }

        public void SetA(int value) {
            A = value;
            mPreference.edit().putInt(Con_A_key, value).apply();
        }

        public void SetB(int value) {
            B = value;
            mPreference.edit().putInt(Con_B_key, value).apply();
        }

        public void SetD(int value) {
            D = value;
            mPreference.edit().putInt(Con_D_key, value).apply();
        }

        public int GetA() {
            return A;
        }

        public int GetB() {
            return B;
        }

        public int GetD() {
            return D;
        }
    }

    /**
     * Adds 15 P slots to the common backtack settings. WriteMachineState sends the slot chosen by
     * its PModeNum argument in byte 19 and that index plus one in byte 5.
     */
    public class PMode implements BacktackMode {
        private boolean StartBacktackOnce = false;
        private boolean StartBacktackTwice = false;
        private boolean EndBacktackOnce = false;
        private boolean EndBacktackTwice = false;
        private int A = 0;
        private int B = 0;
        private int C = 0;
        private int D = 0;
        private int[] PF;

        public PMode() {
            // Fixed at 15 entries, matching the 0..14 range that BindPreference loads. The Java
            // array starts with all zeros until values are loaded.
            PF = new int[15];
        }

        @Override
        public void SetStartBacktackOnce(boolean once) {
            StartBacktackOnce = once;
            mPreference.edit().putBoolean(PMode_StartBacktackOnce_key, once).apply();
        }

        @Override
        public void SetStartBacktackTwice(boolean twice) {
            StartBacktackTwice = twice;
            mPreference.edit().putBoolean(PMode_StartBacktackTwice_key, twice).apply();
        }

        @Override
        public void SetEndBacktackOnce(boolean once) {
            EndBacktackOnce = once;
            mPreference.edit().putBoolean(PMode_EndBacktackOnce_key, once).apply();
        }

        @Override
        public void SetEndBacktackTwice(boolean twice) {
            EndBacktackTwice = twice;
            mPreference.edit().putBoolean(PMode_EndBacktackTwice_key, twice).apply();
        }

        @Override
        public boolean GetStartBacktackOnce() {
            return StartBacktackOnce;
        }

        @Override
        public boolean GetStartBacktackTwice() {
            return StartBacktackTwice;
        }

        @Override
        public boolean GetEndBacktackOnce() {
            return EndBacktackOnce;
        }

        @Override
        public boolean GetEndBacktackTwice() {
            return EndBacktackTwice;
        }

        @Override
        public void SetA(int value) {
            A = value;
            mPreference.edit().putInt(PMode_A_key, value).apply();
        }

        @Override
        public void SetB(int value) {
            B = value;
            mPreference.edit().putInt(PMode_B_key, value).apply();
        }

        @Override
        public void SetC(int value) {
            C = value;
            mPreference.edit().putInt(PMode_C_key, value).apply();
        }

        @Override
        public void SetD(int value) {
            D = value;
            mPreference.edit().putInt(PMode_D_key, value).apply();
        }

        @Override
        public int GetA() {
            return A;
        }

        @Override
        public int GetB() {
            return B;
        }

        @Override
        public int GetC() {
            return C;
        }

        @Override
        public int GetD() {
            return D;
        }

        /**
         * An index outside 0..14 throws ArrayIndexOutOfBoundsException on the array store, before
         * anything is saved.
         */
        public void SetP(int index, int value) {
            PF[index] = value;
            mPreference.edit().putInt(PMode_P_key + String.valueOf(index), value).apply();

        }

        /**
         * Same 0..14 bound as SetP. WriteMachineState reaches this only in PSewing.
         */
        public int GetP(int index) {
             return PF[index];
        }
    }

    /**
     * Ordinals are saved by SetMode and read back by BindPreference, so constants must only be
     * appended, never reordered or removed. WriteMachineState's wire codes come from its switch,
     * not from these ordinals.
     */
    public enum RunningModeEnum {
        FreeSewing,
        FixedStitchSewing,
        FourSegSewing,
        SevenSegSewing,
        ContinualSewing,
        PSewing
    }

    public enum RunningStateEnum {
        Error,
        Run
    }

    /**
     * Value type of the public ConnectState field, which starts as BT_DISCONNECTED.
     */
    public enum ConnectStateEnum {
        BT_DISCONNECTED,
        BT_CONNECTING,
        BT_CONNECTED
    }
}
