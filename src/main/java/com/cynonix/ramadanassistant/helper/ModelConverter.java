/*
 * Maps between stored RamadanTimeEntity rows and SingleFast models, field by field, singly or over
 * lists in the same order. Sehri and iftar times are kept as "HH:mm" strings in the entity and as
 * LocalDateTime values in the model, combined with the date part of the entity's date.
 * DateTimeHelper does the combining and the formatting.
 */
package com.cynonix.ramadanassistant.helper;

import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

public class ModelConverter {

    public static List<SingleFast> convertToSingleFastModel(List<RamadanTimeEntity> entities) {
        List<SingleFast> models = new ArrayList<>();
        for (RamadanTimeEntity entity : entities) {
            models.add(convertToSingleFastModel(entity));
        }
        return models;
    }

    public static List<RamadanTimeEntity> convertToRamadanTimeEntity(List<SingleFast> singleFasts) {
        List<RamadanTimeEntity> entities = new ArrayList<>();
        for (SingleFast singleFast : singleFasts) {
            entities.add(convertToRamadanTimeEntity(singleFast));
        }
        return entities;
    }

    public static SingleFast convertToSingleFastModel(RamadanTimeEntity entity) {
        SingleFast singleFast = new SingleFast();
        singleFast.setId(entity.getId());
        singleFast.setCountry(entity.getCountry());
        singleFast.setCity(entity.getCity());
        singleFast.setType(entity.getType());
        singleFast.setDate(entity.getDate());
        singleFast.setFastNumber(entity.getFastNumber());
        // The entity's date must be non-null; only its date part is used, and the "HH:mm" time is
        // laid on it.
        singleFast.setSeharTime(convertSehrIftarTimeToDateTime(entity.getDate().toLocalDate(), entity.getSeharTime()));
        singleFast.setIftarTime(convertSehrIftarTimeToDateTime(entity.getDate().toLocalDate(), entity.getIftarTime()));
        singleFast.setAlarmSet(entity.isAlarmSet());
        return singleFast;
    }

    public static RamadanTimeEntity convertToRamadanTimeEntity(SingleFast singleFast) {
        RamadanTimeEntity entity = new RamadanTimeEntity();
        // An id of zero or below is not copied, leaving the entity's default id.
        if (singleFast.getId() > 0) {
            entity.setId(singleFast.getId());
        }
        entity.setCountry(singleFast.getCountry());
        entity.setCity(singleFast.getCity());
        entity.setType(singleFast.getType());
        entity.setDate(singleFast.getDate());
        entity.setFastNumber(singleFast.getFastNumber());
        entity.setSeharTime(convertDateTimeToSehrIftarTime(singleFast.getSeharTime()));
        entity.setIftarTime(convertDateTimeToSehrIftarTime(singleFast.getIftarTime()));
        entity.setAlarmSet(singleFast.isAlarmSet());
        return entity;
    }

    private static LocalDateTime convertSehrIftarTimeToDateTime(LocalDate date, String time) {
        // "04:35" splits into 4 and 35 and gives 04:35:00 on the given date; a string without a
        // colon throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] splitTime = time.split(":");
        return DateTimeHelper.convertToDate(date, Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]), 0);
    }

    private static String convertDateTimeToSehrIftarTime(LocalDateTime dateTime) {
        // Seconds are dropped, so 04:35:20 is stored as "04:35" and comes back as 04:35:00.
        return DateTimeHelper.formatDate(dateTime, "HH:mm");
    }
}
