package model;

import app.product.SalesItem;

/**
 * The member registration form. It is the SalesItem that ConfirmMemberFragment shows and sends,
 * filled under the names of the form's fields.
 */
public class MemberForm extends SalesItem {

    public void setEmail(String email) {
        setCode(email);
    }

    public void setPassword(String password) {
        setSizeName(password);
    }

    public void setLastName(String lastName) {
        setProductId(lastName);
    }

    public void setFirstName(String firstName) {
        setImageUrl(firstName);
    }

    public void setLastNameKana(String lastNameKana) {
        setPrice(lastNameKana);
    }

    public void setFirstNameKana(String firstNameKana) {
        setStatus(firstNameKana);
    }

    public void setSex(String sex) {
        setVariant(sex);
    }

    // yyyyMMdd, split into year, month and day.
    public void setBirthday(String birthday) {
        setDate(birthday);
    }

    public void setPostalCode(String postalCode) {
        setNote(postalCode);
    }

    public void setPrefecture(String prefecture) {
        setDescription(prefecture);
    }

    public void setCity(String city) {
        setTitle(city);
    }

    public void setAddress(String address) {
        setBrand(address);
    }

    public void setApartment(String apartment) {
        setCategory(apartment);
    }

    // Only one of tel and mobile holds the number; getDisplayName returns that one.
    public void setTel(String tel) {
        setName(tel);
    }

    public void setMobile(String mobile) {
        setPreferredName(mobile);
    }

    public void setShopId(String shopId) {
        setColorName(shopId);
    }
}
