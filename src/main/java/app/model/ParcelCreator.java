/*
 * Rebuilds one of the model types from a Parcel, and the kind fixed at construction picks the
 * type, while newArray picks the array type by the same numbering. Every kind follows one pattern.
 * ParcelReader.readHeader yields an end position, and a loop reads one int field header at a time
 * and dispatches on its id; ids not listed go to skipUnknownField. Fields that never appear keep
 * their defaults of 0, 0.0, false or null, so fields may arrive in any order or be left out. After
 * the loop, skipToEnd gets the same end position, and then the object is constructed.
 */
package app.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the parcelable model classes of this package from a {@link Parcel}; {@code kind} selects the class.
 */
public final class ParcelCreator implements Parcelable.Creator {

    /**
     * Selects both the type createFromParcel builds and the array newArray makes. The values 0 to
     * 11 map to specific types, and any other value, negatives included, falls to the Entry case.
     */
    public final int kind;

    /**
     * Kind is not range-checked here, so an out-of-range value is accepted and behaves as the
     * Entry kind.
     */
    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // The kind numbering here must match the numbering in newArray, so that a creator makes
        // arrays of the same type it reads.
        switch (kind) {
            case 0: {
                int header = ParcelReader.readHeader(in);
                int code = 0;
                String[] strings = null;
                // The loop runs while the read position is before the end position from
                // readHeader. If a field id occurs twice, the later value overwrites the earlier
                // one.
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    // The cast to char keeps the low 16 bits of the field header as the field id,
                    // e.g. a header of 0x00080002 dispatches to case 2. The full header is still
                    // passed to each field reader.
                    switch ((char) fieldHeader) {
                        case 1: code = ParcelReader.readIntField(in, fieldHeader); break;
                        case 2: {
                            // The string array is read by hand: the size from readFieldSize and
                            // the current position are captured before decoding starts.
                            int size = ParcelReader.readFieldSize(in, fieldHeader);
                            int position = in.dataPosition();
                            // A field of size zero holds no array, so strings becomes null and no
                            // further bytes are consumed.
                            if (size == 0) {
                                strings = null;
                                break;
                            }
                            strings = in.createStringArray();
                            // Jumping to start plus size leaves the cursor just past the field
                            // whatever createStringArray consumed, e.g. start 40 and size 24 gives
                            // 64.
                            in.setDataPosition(position + size);
                            break;
                        }
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                // This runs once the loop exits, with the end position the loop tested against,
                // before the object is built.
                ParcelReader.skipToEnd(in, header);
                // strings is null both when field 2 is missing and when it has size 0.
                return new TaggedStrings(code, strings);
            }
            // DocumentInfo has fifteen fields, and most of them are nested objects read through
            // their types' own CREATORs.
            case 1: {
                int header = ParcelReader.readHeader(in);
                int type = 0;
                String lang = null, title = null;
                byte[] bgColor = null;
                Point[] boundingBox = null;
                int mainAddressPosition = 0;
                Address address = null;
                Tag main = null;
                Pair formerName = null;
                Entry category = null;
                Label label = null;
                LatLng location = null;
                LinkGroup supplier = null;
                Section tags = null;
                Contact contact = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: type = ParcelReader.readIntField(in, fieldHeader); break;
                        case 2: lang = ParcelReader.readString(in, fieldHeader); break;
                        case 3: title = ParcelReader.readString(in, fieldHeader); break;
                        // bgColor uses the same size-and-position pattern as the string array of
                        // kind 0, decoded with createByteArray.
                        case 4: {
                            int size = ParcelReader.readFieldSize(in, fieldHeader);
                            int position = in.dataPosition();
                            if (size == 0) {
                                bgColor = null;
                                break;
                            }
                            bgColor = in.createByteArray();
                            in.setDataPosition(position + size);
                            break;
                        }
                        // The result is cast to Point[], so the array that readTypedArray returns
                        // must have that runtime type and not Object[].
                        case 5: boundingBox = (Point[]) ParcelReader.readTypedArray(in, fieldHeader, Point.CREATOR); break;
                        case 6: mainAddressPosition = ParcelReader.readIntField(in, fieldHeader); break;
                        case 7: address = (Address) ParcelReader.readTyped(in, fieldHeader, Address.CREATOR); break;
                        case 8: main = (Tag) ParcelReader.readTyped(in, fieldHeader, Tag.CREATOR); break;
                        case 9: formerName = (Pair) ParcelReader.readTyped(in, fieldHeader, Pair.CREATOR); break;
                        case 10: category = (Entry) ParcelReader.readTyped(in, fieldHeader, Entry.CREATOR); break;
                        case 11: label = (Label) ParcelReader.readTyped(in, fieldHeader, Label.CREATOR); break;
                        case 12: location = (LatLng) ParcelReader.readTyped(in, fieldHeader, LatLng.CREATOR); break;
                        case 13: supplier = (LinkGroup) ParcelReader.readTyped(in, fieldHeader, LinkGroup.CREATOR); break;
                        case 14: tags = (Section) ParcelReader.readTyped(in, fieldHeader, Section.CREATOR); break;
                        case 15: contact = (Contact) ParcelReader.readTyped(in, fieldHeader, Contact.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                // Absent fields pass their defaults: 0 for type and mainAddressPosition, and null
                // for the rest.
                return new DocumentInfo(type, lang, title, bgColor, boundingBox, mainAddressPosition, address, main, formerName, category, label, location, supplier, tags, contact);
            }
            // ImageSpec has six int fields, a boolean and a string, with ids 1 to 8 in the order
            // of the constructor arguments.
            case 2: {
                int header = ParcelReader.readHeader(in);
                int startPosition = 0, startOffset = 0, endPosition = 0, endOffset = 0, color = 0, titleColor = 0;
                boolean bold = false;
                String url = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: startPosition = ParcelReader.readIntField(in, fieldHeader); break;
                        case 2: startOffset = ParcelReader.readIntField(in, fieldHeader); break;
                        case 3: endPosition = ParcelReader.readIntField(in, fieldHeader); break;
                        case 4: endOffset = ParcelReader.readIntField(in, fieldHeader); break;
                        case 5: color = ParcelReader.readIntField(in, fieldHeader); break;
                        case 6: titleColor = ParcelReader.readIntField(in, fieldHeader); break;
                        // The boolean reader takes the full field header, just as the int and
                        // string readers do.
                        case 7: bold = ParcelReader.readBooleanField(in, fieldHeader); break;
                        case 8: url = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new ImageSpec(startPosition, startOffset, endPosition, endOffset, color, titleColor, bold, url);
            }
            // LinkGroup has five strings and two ImageSpec values; coverImage and logo are both
            // read with ImageSpec.CREATOR, so they share one nested layout.
            case 3: {
                int header = ParcelReader.readHeader(in);
                String linkType = null, label = null, sublabel = null, lang = null, addressLines = null;
                ImageSpec coverImage = null;
                ImageSpec logo = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: linkType = ParcelReader.readString(in, fieldHeader); break;
                        case 2: label = ParcelReader.readString(in, fieldHeader); break;
                        case 3: sublabel = ParcelReader.readString(in, fieldHeader); break;
                        case 4: lang = ParcelReader.readString(in, fieldHeader); break;
                        case 5: addressLines = ParcelReader.readString(in, fieldHeader); break;
                        case 6: coverImage = (ImageSpec) ParcelReader.readTyped(in, fieldHeader, ImageSpec.CREATOR); break;
                        case 7: logo = (ImageSpec) ParcelReader.readTyped(in, fieldHeader, ImageSpec.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new LinkGroup(linkType, label, sublabel, lang, addressLines, coverImage, logo);
            }
            // Section mixes nested objects, typed arrays of Tag, Address and TaggedStrings, and a
            // string array read by hand.
            case 4: {
                int header = ParcelReader.readHeader(in);
                PersonName personName = null;
                String caption = null, openingHours = null;
                Tag[] sellingPoints = null;
                Address[] locations = null;
                String[] icons = null;
                TaggedStrings[] ctas = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: personName = (PersonName) ParcelReader.readTyped(in, fieldHeader, PersonName.CREATOR); break;
                        case 2: caption = ParcelReader.readString(in, fieldHeader); break;
                        case 3: openingHours = ParcelReader.readString(in, fieldHeader); break;
                        case 4: sellingPoints = (Tag[]) ParcelReader.readTypedArray(in, fieldHeader, Tag.CREATOR); break;
                        case 5: locations = (Address[]) ParcelReader.readTypedArray(in, fieldHeader, Address.CREATOR); break;
                        // This follows the same size-and-position pattern as kind 0, so icons is
                        // null when the field is missing or has size zero.
                        case 6: {
                            int size = ParcelReader.readFieldSize(in, fieldHeader);
                            int position = in.dataPosition();
                            if (size == 0) {
                                icons = null;
                                break;
                            }
                            icons = in.createStringArray();
                            in.setDataPosition(position + size);
                            break;
                        }
                        // The cast needs an array whose runtime type is TaggedStrings[].
                        // TaggedStrings.CREATOR is ParcelCreator(0), whose newArray returns
                        // exactly that type.
                        case 7: ctas = (TaggedStrings[]) ParcelReader.readTypedArray(in, fieldHeader, TaggedStrings.CREATOR); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Section(personName, caption, openingHours, sellingPoints, locations, icons, ctas);
            }
            // Contact has fourteen string fields with ids 1 to 14, and the constructor arguments
            // follow id order.
            case 5: {
                int header = ParcelReader.readHeader(in);
                String mail = null, fax = null, phone1 = null, phone4 = null, phone5 = null, phone6 = null, otherMails = null, phones = null, addressLines = null, hours = null, fullName = null, firstName = null, lastName = null, suffix = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: mail = ParcelReader.readString(in, fieldHeader); break;
                        case 2: fax = ParcelReader.readString(in, fieldHeader); break;
                        case 3: phone1 = ParcelReader.readString(in, fieldHeader); break;
                        case 4: phone4 = ParcelReader.readString(in, fieldHeader); break;
                        case 5: phone5 = ParcelReader.readString(in, fieldHeader); break;
                        case 6: phone6 = ParcelReader.readString(in, fieldHeader); break;
                        case 7: otherMails = ParcelReader.readString(in, fieldHeader); break;
                        case 8: phones = ParcelReader.readString(in, fieldHeader); break;
                        case 9: addressLines = ParcelReader.readString(in, fieldHeader); break;
                        case 10: hours = ParcelReader.readString(in, fieldHeader); break;
                        case 11: fullName = ParcelReader.readString(in, fieldHeader); break;
                        case 12: firstName = ParcelReader.readString(in, fieldHeader); break;
                        case 13: lastName = ParcelReader.readString(in, fieldHeader); break;
                        case 14: suffix = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Contact(mail, fax, phone1, phone4, phone5, phone6, otherMails, phones, addressLines, hours, fullName, firstName, lastName, suffix);
            }
            // Address has an int type and three strings.
            case 6: {
                int header = ParcelReader.readHeader(in);
                int type = 0;
                String zip = null, city = null, district = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: type = ParcelReader.readIntField(in, fieldHeader); break;
                        case 2: zip = ParcelReader.readString(in, fieldHeader); break;
                        case 3: city = ParcelReader.readString(in, fieldHeader); break;
                        case 4: district = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Address(type, zip, city, district);
            }
            // LatLng reads raw doubles directly, not through a ParcelReader field reader.
            case 7: {
                int header = ParcelReader.readHeader(in);
                double latitude = 0.0, longitude = 0.0;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            // Before readDouble consumes the field, it is checked against 8, the
                            // byte width of a double.
                            ParcelReader.checkFieldSize(in, fieldHeader, 8);
                            latitude = in.readDouble();
                            break;
                        case 2:
                            ParcelReader.checkFieldSize(in, fieldHeader, 8);
                            longitude = in.readDouble();
                            break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                // A coordinate missing from the parcel stays 0.0.
                return new LatLng(latitude, longitude);
            }
            // PersonName has seven strings with ids 1 to 7, passed in id order.
            case 8: {
                int header = ParcelReader.readHeader(in);
                String nickname = null, givenName = null, middleName = null, familyName = null, prefix = null, suffix = null, fullName = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: nickname = ParcelReader.readString(in, fieldHeader); break;
                        case 2: givenName = ParcelReader.readString(in, fieldHeader); break;
                        case 3: middleName = ParcelReader.readString(in, fieldHeader); break;
                        case 4: familyName = ParcelReader.readString(in, fieldHeader); break;
                        case 5: prefix = ParcelReader.readString(in, fieldHeader); break;
                        case 6: suffix = ParcelReader.readString(in, fieldHeader); break;
                        case 7: fullName = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new PersonName(nickname, givenName, middleName, familyName, prefix, suffix, fullName);
            }
            // Tag has an int id in field 1 and a string label in field 2.
            case 9: {
                int header = ParcelReader.readHeader(in);
                int id = 0;
                String label = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: id = ParcelReader.readIntField(in, fieldHeader); break;
                        case 2: label = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Tag(id, label);
            }
            // Pair has the same layout as Tag, but its id is read as a string.
            case 10: {
                int header = ParcelReader.readHeader(in);
                String id = null, label = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: id = ParcelReader.readString(in, fieldHeader); break;
                        case 2: label = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Pair(id, label);
            }
            // Label has two strings, key in field 1 and value in field 2.
            case 11: {
                int header = ParcelReader.readHeader(in);
                String key = null, value = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: key = ParcelReader.readString(in, fieldHeader); break;
                        case 2: value = ParcelReader.readString(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Label(key, value);
            }
            // Any kind outside 0 to 11 builds an Entry. Here the ids do not follow constructor
            // order: field 3 holds the int, which is passed first.
            default: {
                int header = ParcelReader.readHeader(in);
                int intLabel = 0;
                String label = null, captionText = null;
                while (in.dataPosition() < header) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1: label = ParcelReader.readString(in, fieldHeader); break;
                        case 2: captionText = ParcelReader.readString(in, fieldHeader); break;
                        case 3: intLabel = ParcelReader.readIntField(in, fieldHeader); break;
                        default: ParcelReader.skipUnknownField(in, fieldHeader); break;
                    }
                }
                ParcelReader.skipToEnd(in, header);
                return new Entry(intLabel, label, captionText);
            }
        }
    }

    /**
     * The numbering must stay in step with createFromParcel. Typed-array casts such as
     * TaggedStrings[] in the Section reader depend on these runtime types, and a negative size
     * throws NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0: return new TaggedStrings[size];
            case 1: return new DocumentInfo[size];
            case 2: return new ImageSpec[size];
            case 3: return new LinkGroup[size];
            case 4: return new Section[size];
            case 5: return new Contact[size];
            case 6: return new Address[size];
            case 7: return new LatLng[size];
            case 8: return new PersonName[size];
            case 9: return new Tag[size];
            case 10: return new Pair[size];
            case 11: return new Label[size];
            // This matches the default of createFromParcel, so out-of-range kinds yield Entry
            // arrays.
            default: return new Entry[size];
        }
    }
}
