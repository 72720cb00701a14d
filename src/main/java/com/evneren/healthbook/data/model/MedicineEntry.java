package com.evneren.healthbook.data.model;

/**
 * A medicine taken, with its dose and the dose's unit.
 */
public class MedicineEntry extends BaseEntry {

    private Medicine medicine;
    private double dose;
    private MUnit mUnit;

    public MedicineEntry(String dateTime) {
        this(-1, dateTime);
    }

    public MedicineEntry(int id, String dateTime) {
        super(id, dateTime, EntryType.MEDICINE);
    }

    public Medicine getMedicine() {
        return medicine;
    }

    public void setMedicine(Medicine medicine) {
        this.medicine = medicine;
    }

    public double getDose() {
        return dose;
    }

    public void setDoze(double dose) {
        this.dose = dose;
    }

    public MUnit getmUnit() {
        return mUnit;
    }

    public void setmUnit(MUnit mUnit) {
        this.mUnit = mUnit;
    }
}
